package com.bravalin.insaitjoyball.zhutian.data.entity

/**
 * 突破历史 - 记录每次突破
 */
data class BreakthroughHistory(
    val id: String,
    val cultivatorId: String,
    val fromRealm: String, // 突破前境界名称
    val fromStage: String, // 突破前层次名称
    val toRealm: String, // 突破后境界名称
    val toStage: String, // 突破后层次名称
    val age: Int, // 突破时年龄
    val yearsSpent: Int, // 本次突破花费年数
    val story: String? = null, // 突破故事描述
    val expProgress: Double = 0.0, // 突破时修为进度
    val insightValue: Int = 0, // 获得的感悟值
    val expLostOnFailure: Int = 0, // 失败时损失的修为
    val breakthroughType: String = "normal", // 突破类型
    val createdAt: Long = System.currentTimeMillis()
)
