/*
 * Sorts damage ranks highest first; comparing b against a inverts the natural ascending order.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import java.util.Comparator

/** 按伤害降序比较 */
class DamageRankDescending : Comparator<WorldBossViewModel.DamageRank> {
    override fun compare(a: WorldBossViewModel.DamageRank, b: WorldBossViewModel.DamageRank): Int = b.damage.compareTo(a.damage)
}
