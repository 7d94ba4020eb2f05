/*
 * Holds one sect mission as a record of its requirements, its progress toward targetCount, its
 * rewards, and its completion and claim flags.
 */
package com.bravalin.insaitjoyball.zhutian.engine.sect

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * All properties are vals, so any change to progress or flags means building a new instance with
 * copy().
 */
data class SectMission(
    val id: String,
    val name: String,
    val type: SectMissionType,
    val category: SectMissionCategory,
    val requiredRealm: RealmType,
    val description: String,
    val objective: String,
    val targetCount: Int,
    val currentCount: Int = 0,
    val rewardContribution: Int,
    val rewardSpiritStones: Int,
    val rewardExp: Long,
    val rewardItemId: String? = null,
    val isCompleted: Boolean = false,
    val isClaimed: Boolean = false,
    val difficulty: Int
)
