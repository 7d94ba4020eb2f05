package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade

/**
 * Returns a single root. Both weight tables sum to 1000, so each weight is a share per thousand:
 * HEAVEN is 1 in 1000 normally and 10 in 1000 with adBoost.
 */
private fun generateSpiritualRoots(adBoost: Boolean = false): List<SpiritualRoot> {
    val grades = if (adBoost) mapOf(SpiritualRootGrade.PSEUDO to 650, SpiritualRootGrade.MUTANT to 260, SpiritualRootGrade.TRUE to 80, SpiritualRootGrade.HEAVEN to 10)
                 else mapOf(SpiritualRootGrade.PSEUDO to 899, SpiritualRootGrade.MUTANT to 90, SpiritualRootGrade.TRUE to 10, SpiritualRootGrade.HEAVEN to 1)
    // Weighted pick of the grade; grades without a weight count as 1
    val list = SpiritualRootGrade.values().map { grades[it] ?: 1 }; val r=(1..list.sum()).random(); var s=0; var g=SpiritualRootGrade.values().last()
    // Weights follow enum declaration order, not map order. Because r never exceeds the total, the
    // loop always breaks and the initial value of g is always replaced.
    for(i in list.indices){ s+=list[i]; if(r<=s){g=SpiritualRootGrade.values()[i];break} }
    // NONE is excluded so the root always carries a real element. If the enum held only NONE,
    // random() would throw.
    val elements = ElementType.values().filter { it != ElementType.NONE }
    // This when must stay exhaustive over SpiritualRootGrade, so a new grade will not compile
    // until it gets a value range. The MUTANT and TRUE ranges overlap on 60..69.
    return listOf(SpiritualRoot(elements.random(), when(g){
        SpiritualRootGrade.HEAVEN -> (80..100).random(); SpiritualRootGrade.TRUE -> (60..79).random()
        SpiritualRootGrade.MUTANT -> (50..69).random(); SpiritualRootGrade.PSEUDO -> (20..49).random()
    }, g))
}

private fun generateFates(adBoost: Boolean = false): List<PreHeavenFate> {
    val allFates = listOf(
        Triple("道心通明", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "willpower","modType" to "percent","value" to 0.1))) },
        Triple("福缘深厚", Quality.SPIRIT) { listOf(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, config = mapOf("bonusRate" to 0.1))) },
        Triple("根基稳固", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "vitality","modType" to "percent","value" to 0.1))) },
        Triple("天生神力", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "vitality","modType" to "flat","value" to 5))) },
        Triple("身轻如燕", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "speed","modType" to "percent","value" to 0.15))) },
        Triple("逆天改命", Quality.MYSTIC) { listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, config = mapOf("bonusRate" to 0.10))) },
        Triple("悟性超群", Quality.MYSTIC) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "wisdom","modType" to "percent","value" to 0.15)), EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, config = mapOf("bonusRate" to 0.10))) },
        Triple("五行灵体", Quality.MYSTIC) { listOf(EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, config = mapOf("element" to "all","bonus" to 0.10))) },
        Triple("灵体自生", Quality.TRUE) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "spirit","modType" to "percent","value" to 0.15))) },
        Triple("天命之子", Quality.EARTH) { listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, config = mapOf("bonusRate" to 0.15)), EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, config = mapOf("bonusRate" to 0.10))) },
        Triple("天命所归", Quality.HEAVEN) { listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, config = mapOf("bonusRate" to 0.20)), EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, config = mapOf("bonusRate" to 0.15)), EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "vitality","modType" to "percent","value" to 0.05))) },
        Triple("万法归宗", Quality.IMMORTAL) { listOf(EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "vitality","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "spirit","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "wisdom","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "speed","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, config = mapOf("stat" to "willpower","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, config = mapOf("bonusRate" to 0.20)), EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, config = mapOf("bonusRate" to 0.25))) },
    )

    // The normal table sums to 1002 and the adBoost table to 1000.
    val weights = if (adBoost) mapOf(Quality.SPIRIT to 520, Quality.MYSTIC to 300, Quality.TRUE to 120, Quality.EARTH to 45, Quality.HEAVEN to 12, Quality.IMMORTAL to 3)
                  else mapOf(Quality.SPIRIT to 899, Quality.MYSTIC to 90, Quality.TRUE to 10, Quality.EARTH to 1, Quality.HEAVEN to 1, Quality.IMMORTAL to 1)

    // 第一个命格：带权重随机
    val firstFate = generateFatesWeightedRandom(weights, allFates)

    // 第二个命格：从剩余命格中带权重随机（排除第一个）
    val remainingFates = allFates.filter { it.first != firstFate.first }
    val secondFate = generateFatesWeightedRandom(weights, remainingFates)

    // Effect lists are built only here, for the two chosen fates, and each call makes new lists.
    return listOf(firstFate, secondFate).map { (n, q, e) -> PreHeavenFate(n, q, e(), "先天命格：$n") }
}
