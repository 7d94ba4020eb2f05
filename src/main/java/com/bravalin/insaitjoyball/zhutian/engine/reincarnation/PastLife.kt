/*
 * Immutable snapshot of a past life: its origin, highest RealmType and integer counts, with no
 * validation.
 */
package com.bravalin.insaitjoyball.zhutian.engine.reincarnation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class PastLife(
    val origin: ReincarnationOrigin,
    val maxRealm: RealmType,
    val cultivationYears: Int,
    val techniques: Int,
    val battlesWon: Int,
    val karma: Int
)
