package com.bravalin.insaitjoyball.zhutian.engine.guide

/** 剧情状态 */
enum class StoryPhase {
    /**
     * Held in StoryProgress.phase; the branch choices themselves are kept in
     * StoryProgress.branchChoices.
     */
    LOCKED,      // 未解锁
    AVAILABLE,   // 可触发
    ACTIVE,      // 进行中
    COMPLETED,   // 已完成
    BRANCHED     // 已分支
}
