package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 灵兽扩展数据 */
data class BeastExtendedData(
    val beastId: String = "",
    val intimacy: Int = 0,                              // 亲密度
    val mood: BeastMood = BeastMood.NORMAL,
    val learnedSkills: List<String> = emptyList(),
    val equipment: Map<String, BeastEquipment> = emptyMap(),
    val isDeployed: Boolean = false,
    val skillStrategy: SkillStrategy = SkillStrategy.AUTO,
    val breakthroughAttempts: Int = 0,                  // 突破尝试次数
    val evolutionStage: Int = 0,                         // 当前进化阶段
    val lastInteractionTime: Map<String, Long> = emptyMap(),
    val interactionCounts: Map<String, Int> = emptyMap(),
    val lastBreedTime: Long = 0L,
)
