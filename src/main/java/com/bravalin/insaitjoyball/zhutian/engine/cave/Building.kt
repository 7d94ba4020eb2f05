package com.bravalin.insaitjoyball.zhutian.engine.cave

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType

/**
 * 建筑结构
 *
 * @param id       建筑实例唯一 ID
 * @param templateId 建筑模板 ID
 * @param name     建筑名称
 * @param element  建筑元素
 * @param level    当前等级
 * @param position 网格位置
 * @param lastCollectTime 上次收取时间
 * @param isUpgrading     是否正在升级
 * @param upgradeFinishTime 升级完成时间
 * @param storedProduction  已累积但未收取的产出量
 */
data class Building(
    val id: String,
    val templateId: String,
    val name: String,
    val element: ElementType,
    val level: Int,
    val position: BuildingPosition,
    val lastCollectTime: Long,
    val isUpgrading: Boolean,
    val upgradeFinishTime: Long,
    val storedProduction: Int
)
