package com.bravalin.insaitjoyball.zhutian.viewmodel

// === 排行榜领奖配置 ===

data class RankingReward(
    val rank: Int,
    val spiritStones: Int,
    val exp: Int,
    val title: String,
    val sectPrestige: Int,
    val bossEssence: Int = 0,
    val fateShards: Int = 0,
    val tab: RankingTab = RankingTab.TIANJIAO,
)
