package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 委托任务
 * @param id 任务ID
 * @param name 任务名称
 * @param description 任务说明
 * @param requireType 需要的材料类型
 * @param requireQuality 需要的材料品质
 * @param requireCount 需要的材料数量
 * @param rewardStones 奖励灵石
 * @param rewardExtra 额外奖励说明
 * @param stock 委托库存
 */
data class CommissionItem(
    val id: String,
    val name: String,
    val description: String,
    val requireType: MaterialType,
    val requireQuality: Quality,
    val requireCount: Int,
    val rewardStones: Int,
    val rewardExtra: String,
    val stock: Int = 1
)
