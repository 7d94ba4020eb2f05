/*
 * Holds one quest's fixed definition, its rewards and its mutable status, and counts the quest as
 * done once every objective reports itself complete.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class Quest(
    val id: String,
    val chapter: Int,
    val title: String,
    val description: String,
    val type: QuestType,
    val requiredRealm: RealmType,
    val requiredRealmStage: RealmStage = RealmStage.EARLY,
    val objectives: List<QuestObjective>,
    val rewards: QuestReward,
    val prerequisiteQuestId: String? = null,
    var status: QuestStatus = QuestStatus.LOCKED,
    val storyText: String? = null,
    val storyChoices: List<String>? = null
) {
    /**
     * An empty objectives list yields true, because all() over no elements is true.
     */
    val isAllObjectivesComplete: Boolean get() = objectives.all { it.isComplete }
}
