package com.bravalin.insaitjoyball.zhutian.engine.guide

/**
 * Tag on a StoryEffect; its params map is untyped, so the expected keys vary by type.
 */
enum class StoryEffectType {
    ATTRIBUTE_BUFF,          // 属性提升
    UNLOCK_SYSTEM,           // 解锁游戏系统
    GRANT_ITEM,              // 获得道具
    TRIGGER_BATTLE,          // 触发剧情战斗
    REVEAL_LORE,             // 显示世界观知识
    FORMATION_BOOST,         // 阵法加成
    ARTIFACT_AWAKEN,         // 法宝觉醒
    BEAST_BOND,              // 灵兽结契加成
    QUEST_UNLOCK,            // 解锁新任务
    ENDING_BRANCH            // 结局分支
}
