package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade

// Picks one entry, each weighted by its quality's weight (1 when the quality has none).
private fun weightedRandom(
    itemMap: Map<Quality, Int>,
    items: List<Triple<String, Quality, () -> List<EffectConfig>>>,
): Triple<String, Quality, () -> List<EffectConfig>> {
    val weights = items.map { itemMap[it.second] ?: 1 }
    val totalWeight = weights.sum()
    // Items must be non-empty with a positive total weight, since an empty range makes random()
    // throw. Weights 3 and 1 give a roll in 1..4: rolls 1 to 3 pick the first item and 4 picks the
    // second.
    val roll = (1..totalWeight).random()
    var cumulative = 0
    for (i in items.indices) {
        cumulative += weights[i]
        if (roll <= cumulative) return items[i]
    }
    return items.last()
}

private fun describeFateEffect(effect: EffectConfig): String {
    return when (effect.type) {
        EffectType.STAT_MODIFIER -> {
            val stat = effect.params?.get("stat") as? String ?: ""
            val value = (effect.params?.get("value") as? Number)?.toDouble() ?: 0.0
            val modType = effect.params?.get("modType") as? String ?: "flat"

            val statName = when (stat) {"wisdom" -> "悟性";"speed" -> "速度";"vitality" -> "体魄";"willpower" -> "意志";"spirit" -> "灵力";else -> stat}
            // Percent values are fractions truncated to whole percents, so 0.155 shows "+15%".
            // Flat values print as Double, so 5 shows "+5.0".
            if (modType == "percent") "$statName+${(value*100).toInt()}%"
            else "$statName+${value}"
        }
        // A missing or non-numeric bonusRate shows as "+0%".
        EffectType.BREAKTHROUGH_CHANCE_BONUS -> {val r=(effect.params?.get("bonusRate") as? Number)?.toDouble();"突破概率+${if(r!=null)(r*100).toInt()else 0}%" }
        EffectType.RETREAT_CULTIVATION_BONUS -> {val r=(effect.params?.get("bonusRate") as? Number)?.toDouble();"修为效率+${if(r!=null)(r*100).toInt()else 0}%" }
        EffectType.RETREAT_COMPREHENSION_BONUS -> {val r=(effect.params?.get("bonusRate") as? Number)?.toDouble();"悟性效率+${if(r!=null)(r*100).toInt()else 0}%" }
        EffectType.ELEMENT_DAMAGE_BONUS -> {
            val elem = elementLabel(effect.params?.get("element"))
            val b=(effect.params?.get("bonus") as? Number)?.toDouble();"${elem}系伤害+${if(b!=null)(b*100).toInt()else 0}%"
        }
        else -> effect.type.label
    }
}

private fun elementLabel(element: Any?): String {
    // Matching ignores case. Unknown elements keep their original text and null gives an empty
    // label.
    return element?.toString()?.lowercase()?.let {
        when (it) { "metal" -> "金"; "wood" -> "木"; "water" -> "水"; "fire" -> "火"; "earth" -> "土"; "demon" -> "魔"; "yin" -> "阴"; "thunder" -> "雷"; "ice" -> "冰"; "wind" -> "风"; "all" -> "全"; else -> element.toString() }
    } ?: ""
}

/**
 * Mapping is by position, not by name: grade TRUE becomes Quality.MYSTIC and MUTANT becomes
 * Quality.TRUE.
 */
private fun SpiritualRootGrade.toQuality(): Quality {
    return when (this) {
        SpiritualRootGrade.HEAVEN -> Quality.HEAVEN
        SpiritualRootGrade.TRUE -> Quality.MYSTIC
        SpiritualRootGrade.MUTANT -> Quality.TRUE
        SpiritualRootGrade.PSEUDO -> Quality.SPIRIT
    }
}
