/*
 * One leaderboard row: a rank, a name, a realm, a Long score and a self flag.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class RankingItem(
    val rank: Int,
    val name: String,
    val realm: RealmType,
    val value: Long,
    val isSelf: Boolean,
)
