/*
 * Applies quest rules without keeping state, returning new Quest copies rather than changing the
 * one passed in. It updates objective progress, works out availability from prerequisites and
 * realm, decides when story text shows, looks up chapter story triggers by quest id, and adds
 * reward bonuses chosen by keywords in story-choice text. Callers must keep the returned copies
 * for any change to persist.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

object QuestEngine {
    fun updateQuestProgress(quest: Quest, objectiveType: String, target: String, count: Int): Quest {
        // "any" on either side acts as a wildcard target
        val updatedObjectives = quest.objectives.map { obj ->
            if (obj.type == objectiveType && (obj.target == target || target == "any" || obj.target == "any")) {
                // Progress is capped at requiredCount; for example, current 3 with required 5 and
                // count 4 gives 5, not 7.
                obj.copy(currentCount = (obj.currentCount + count).coerceAtMost(obj.requiredCount))
            } else obj
        }
        // Status is left unchanged even when every objective is now complete.
        return quest.copy(objectives = updatedObjectives)
    }

    fun checkQuestAvailability(
        quest: Quest,
        playerRealm: RealmType,
        playerRealmStage: RealmStage,
        completedQuestIds: Set<String>
    ): QuestStatus {
        // CLAIMED and COMPLETED are returned as they are, skipping the prerequisite and realm
        // checks.
        if (quest.status == QuestStatus.CLAIMED) return QuestStatus.CLAIMED
        if (quest.status == QuestStatus.COMPLETED) return QuestStatus.COMPLETED
        // Main quests are gated only by their prerequisite; realm requirements apply to every
        // other type.
        if (quest.type == QuestType.MAIN) {
            if (quest.prerequisiteQuestId != null && quest.prerequisiteQuestId !in completedQuestIds) return QuestStatus.LOCKED
        } else {
            if (quest.prerequisiteQuestId != null && quest.prerequisiteQuestId !in completedQuestIds) return QuestStatus.LOCKED
            if (playerRealm.order < quest.requiredRealm.order) return QuestStatus.LOCKED
            // Stage matters only within the same realm, so a player whose realm order is above the
            // required one passes at any stage.
            if (playerRealm.order == quest.requiredRealm.order && playerRealmStage.order < quest.requiredRealmStage.order) return QuestStatus.LOCKED
        }
        // Any other stored status, LOCKED included, becomes AVAILABLE once the checks pass.
        return if (quest.status == QuestStatus.IN_PROGRESS) QuestStatus.IN_PROGRESS else QuestStatus.AVAILABLE
    }

    fun shouldShowStoryText(quest: Quest): Boolean {
        return quest.storyText != null && quest.storyText.isNotBlank() && quest.status == QuestStatus.AVAILABLE
    }

    fun getStoryTriggersOnComplete(quest: Quest): List<String> {
        // The map is rebuilt on every call, and ids missing from it get an empty list.
        val triggerMap = mapOf(
            "main_1_1" to listOf("ch1_awakening"),
            "main_1_3" to listOf("ch1_dungeon"),
            "main_2_1" to listOf("ch2_tribulation"),
            "main_3_1" to listOf("ch3_identity"),
            "main_4_1" to listOf("ch4_xuantian"),
            "main_5_1" to listOf("ch5_boss"),
            "main_6_2" to listOf("ch6_secret"),
            "main_7_1" to listOf("ch7_jianchi"),
            "main_8_1" to listOf("ch8_tiandao"),
            "main_9_3" to listOf("ch9_ending")
        )
        return triggerMap[quest.id] ?: emptyList()
    }

    fun applyStoryChoiceToQuest(quest: Quest, choiceIndex: Int): Quest {
        val choices = quest.storyChoices ?: return quest
        // An index past the end leaves the quest unchanged.
        if (choiceIndex >= choices.size) return quest
        // Keywords are tested in order, so an option containing both 全力 and 大胆 gets the 全力 bonus.
        val choice = choices[choiceIndex]
        // Keywords in the chosen option decide the bonus added to the base rewards
        val bonus = when {
            "全力" in choice -> QuestReward(spiritStones = quest.rewards.spiritStones / 2, cultivationExp = quest.rewards.cultivationExp / 2)
            "谨慎" in choice || "稳" in choice -> QuestReward(comprehension = 5)
            "大胆" in choice -> QuestReward(spiritStones = quest.rewards.spiritStones / 3)
            else -> null
        }
        if (bonus == null) return quest
        // The bonus is added to the base using integer division; for example, 100 stones and 40
        // exp become 150 and 60 with 全力, and 100 stones become 133 with 大胆. The item id and count
        // carry over unchanged.
        val newRewards = QuestReward(
            spiritStones = quest.rewards.spiritStones + bonus.spiritStones,
            cultivationExp = quest.rewards.cultivationExp + bonus.cultivationExp,
            comprehension = quest.rewards.comprehension + bonus.comprehension,
            itemId = quest.rewards.itemId,
            itemCount = quest.rewards.itemCount
        )
        return quest.copy(rewards = newRewards)
    }
}
