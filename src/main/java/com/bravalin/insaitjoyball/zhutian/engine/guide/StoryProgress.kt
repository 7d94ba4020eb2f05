package com.bravalin.insaitjoyball.zhutian.engine.guide

/** 剧情进度 */
data class StoryProgress(
    val currentChapter: Int,                  // 当前章节号
    val completedScenes: Set<String>,         // 已完成的场景ID
    val activeSceneId: String?,               // 当前活跃场景
    val branchChoices: Map<String, Int>,      // 分支选择记录 sceneId -> choiceIndex
    val unlockedSideStories: Set<String>,     // 已解锁的支线
    val completedSideStories: Set<String>,    // 已完成的支线
    val npcEncounters: Map<String, Int>,      // NPC遇到次数 npcId -> count
    val triggeredEffects: Set<String>,        // 已触发的效果
    val phase: StoryPhase                     // 当前剧情阶段
)
