package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

// Nested enums and data types for story effects, choices, NPCs, scenes and triggers.
object StoryPool {

    /**
     * Data-class equality compares every field, so scenes sharing an id can still be unequal.
     */
    data class StoryScene(
        val description: String,
        val choices: List<StoryChoice>,
        val chapter: Int? = null,
        val realmMin: RealmType? = null,
        val id: String = "",
        val npcName: String? = null,
        val triggerCondition: String? = null,
        val consequences: Map<String, Any>? = null,
        val isBranchPoint: Boolean = false
    )

    /**
     * Params values are untyped, so each reader must cast what it expects for this type.
     */
    data class StoryEffect(
        val type: EffectType,
        val params: Map<String, Any>
    )

    enum class TriggerType(val label: String) {
        REALM_BREAKTHROUGH("境界突破"),
        QUEST_COMPLETE("任务完成"),
        BATTLE_WIN("战斗胜利"),
        ITEM_OBTAIN("获得物品")
    }

    /**
     * Shares its label with TriggerType.ITEM_OBTAIN, so a label alone cannot tell which enum a
     * value belongs to.
     */
    enum class EffectType(val label: String) {
        ATTRIBUTE_BUFF("属性增益"),
        UNLOCK_SYSTEM("解锁系统"),
        GRANT_ITEM("获得物品"),
        TRIGGER_BATTLE("触发战斗"),
        REVEAL_LORE("揭示秘辛")
    }

    data class StoryChoice(
        val text: String,
        val riskLevel: String,
        val reward: String = "",
        val consequenceId: String? = null,
        val requiresItem: String? = null,
        val requiresRealm: RealmType? = null
    )

    data class StoryNPC(
        val name: String,
        val title: String,
        val dialogue: Map<Int, String>
    )

    data class StoryTrigger(
        val triggerType: TriggerType,
        val condition: String,
        val targetSceneId: String,
    )
}
