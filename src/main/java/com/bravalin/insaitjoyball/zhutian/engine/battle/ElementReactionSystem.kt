/*
 * Turns pairs of element names into damage multipliers and relation queries, using fixed tables in
 * a stateless object. Names in Chinese or English pass through norm before the counter and
 * reaction lookups, but the generation and chain queries use names as given.
 * calculateElementDamage chains the counter multiplier with an optional reaction multiplier keyed
 * on the previous and current element.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 五行元素反应系统
 *
 * 支持：
 * 1. 五行相克伤害加成、相生关系查询
 * 2. 双元素触发反应
 */
object ElementReactionSystem {

    /** 规范化元素名：将英文别名统一转为中文标准键，未知元素原样返回 */
    private fun norm(raw: String?): String {
        // Null and the no-element key both become 无, which every caller reads as no element, so
        // there is no bonus and no reaction.
        if (raw == null || raw == "无" || raw == "none") return "无"
        // Matching uses the lowercased name, so FIRE maps to 火, but an unknown name comes back in
        // its original case and matches no table.
        return when (raw.lowercase()) {
            "金", "metal" -> "金"
            "木", "wood" -> "木"
            "水", "water" -> "水"
            "火", "fire" -> "火"
            "土", "earth" -> "土"
            "阴", "yin" -> "阴"
            "魔", "demon" -> "魔"
            "风", "wind" -> "风"
            "雷", "thunder" -> "雷"
            "冰", "ice" -> "冰"
            "无", "none" -> "无"
            else -> raw
        }
    }

    // 相克关系：key克value
    private val WUXING_ADVANTAGE: Map<String, String> = mapOf(
        "金" to "木", "木" to "土", "土" to "水", "水" to "火", "火" to "金",
        "风" to "土", "雷" to "水", "冰" to "火", "阴" to "魔", "魔" to "阴"
    )

    // 相生关系：key生value
    private val WUXING_GENERATION: Map<String, String> = mapOf(
        "金" to "水", "水" to "木", "木" to "火", "火" to "土", "土" to "金"
    )

    // 双元素反应表：先手元素 element1 + 后手元素 element2
    private val reactions: List<ElementReaction> = listOf(
        ElementReaction("evaporate_fi", "蒸发", "火", "冰", 1.5, ReactionEffect.EVAPORATE),
        ElementReaction("evaporate_if", "蒸发", "冰", "火", 1.5, ReactionEffect.EVAPORATE),
        ElementReaction("melt_mf", "熔金", "金", "火", 1.5, ReactionEffect.MELT),
        ElementReaction("melt_fm", "熔金", "火", "金", 1.5, ReactionEffect.MELT),
        ElementReaction("spread_fw", "烈焰风暴", "火", "风", 1.35, ReactionEffect.SPREAD),
        ElementReaction("spread_wf", "烈焰风暴", "风", "火", 1.35, ReactionEffect.SPREAD),
        ElementReaction("conduct_wt", "感电", "水", "雷", 1.4, ReactionEffect.CONDUCT),
        ElementReaction("conduct_tw", "感电", "雷", "水", 1.4, ReactionEffect.CONDUCT),
        ElementReaction("sc_it", "超导", "冰", "雷", 1.35, ReactionEffect.SUPERCONDUCT),
        ElementReaction("sc_ti", "超导", "雷", "冰", 1.35, ReactionEffect.SUPERCONDUCT),
        ElementReaction("crystal_ew", "结晶护盾", "土", "水", 1.2, ReactionEffect.CRYSTAL),
        ElementReaction("crystal_we", "结晶护盾", "水", "土", 1.2, ReactionEffect.CRYSTAL),
        ElementReaction("storm_wt2", "雷暴", "风", "雷", 1.45, ReactionEffect.STORM),
        ElementReaction("storm_tw2", "雷暴", "雷", "风", 1.45, ReactionEffect.STORM),
        ElementReaction("freeze_iw", "冰封", "冰", "水", 1.3, ReactionEffect.FREEZE),
        ElementReaction("freeze_wi", "冰封", "水", "冰", 1.3, ReactionEffect.FREEZE),
        ElementReaction("wildfire_ww", "焚风", "木", "风", 1.3, ReactionEffect.SPREAD),
        ElementReaction("wildfire_ww2", "焚风", "风", "木", 1.3, ReactionEffect.SPREAD),
        ElementReaction("nether_yw", "幽冥侵蚀", "阴", "水", 1.35, ReactionEffect.EVAPORATE),
        ElementReaction("nether_wy", "幽冥侵蚀", "水", "阴", 1.35, ReactionEffect.EVAPORATE),
        ElementReaction("dflame_df", "魔焰滔天", "魔", "火", 1.4, ReactionEffect.MELT),
        ElementReaction("dflame_fd", "魔焰滔天", "火", "魔", 1.4, ReactionEffect.MELT)
    )

    /**
     * Example: fire against 金 normalizes to 火, whose counter entry is 金, giving 1.25, and the
     * reverse gives 0.8. 阴 and 魔 counter each other, so the first branch gives 1.25 in either
     * direction.
     */
    fun checkWuxingAdvantage(attackerElement: String, defenderElement: String): Double {
        val a = norm(attackerElement); val d = norm(defenderElement)
        if (a == "无" || d == "无") return 1.0
        if (a == d) return 1.0
        return when {
            WUXING_ADVANTAGE[a] == d -> 1.25
            WUXING_ADVANTAGE[d] == a -> 0.8
            else -> 1.0
        }
    }

    /**
     * Lists generators first, then the generated element, so 木 gives [水, 火]. Names are not
     * normalized, so wood, or an element outside the cycle such as 风, gives an empty list.
     */
    fun checkWuxingGeneration(element: String): List<String> {
        val generators = WUXING_GENERATION.filter { it.value == element }.map { it.key }
        val generated = WUXING_GENERATION[element]?.let { listOf(it) } ?: emptyList()
        return generators + generated
    }

    /**
     * Also not normalized. Where several elements counter this one, disadvantage is the first in
     * map order: 土 reports 木, not 风.
     */
    fun getElementChain(element: String): ElementChain = ElementChain(
        element = element,
        generates = WUXING_GENERATION[element],
        restrainedBy = WUXING_GENERATION.entries.firstOrNull { it.value == element }?.key,
        advantage = WUXING_ADVANTAGE[element],
        disadvantage = WUXING_ADVANTAGE.entries.firstOrNull { it.value == element }?.key
    )

    /**
     * Each pair is listed in both orders, so the order only picks the id. Example: ice then fire
     * gives evaporate_if at 1.5. A null previous element, or the same element twice, gives null.
     */
    fun checkReaction(prevElement: String?, currentElement: String): ElementReaction? {
        val prev = norm(prevElement); val cur = norm(currentElement)
        if (prev == "无" || cur == "无") return null
        return reactions.firstOrNull { it.element1 == prev && it.element2 == cur }
    }

    /**
     * Truncates but never goes below the base: 7 with a 1.35 reaction is 9.45, which becomes 9.
     */
    fun applyReactionDamage(baseDamage: Int, reaction: ElementReaction?): Int {
        if (reaction == null) return baseDamage
        return (baseDamage * reaction.damageMultiplier).toInt().coerceAtLeast(baseDamage)
    }

    fun calculateElementDamage(
        baseDamage: Int,
        attackerElement: String,
        defenderElement: String,
        prevElement: String? = null,
        isReaction: Boolean = false
    ): ElementDamageResult {
        var finalDamage = baseDamage.toDouble()

        val wuxingBonus = checkWuxingAdvantage(attackerElement, defenderElement)
        finalDamage *= wuxingBonus

        // The attacker's element is the current half of the pair. No reaction is checked unless
        // the caller sets the flag and passes a previous element.
        val reaction = if (isReaction && prevElement != null) checkReaction(prevElement, attackerElement) else null
        if (reaction != null) finalDamage *= reaction.damageMultiplier

        // There is no floor at the base, only at 1, and truncation happens once. Example: base
        // 100, fire on 金 after ice gives 100 × 1.25 × 1.5 = 187.5, so 187. A base of 0 gives 1.
        return ElementDamageResult(
            finalDamage = finalDamage.toInt().coerceAtLeast(1),
            wuxingMultiplier = wuxingBonus,
            reaction = reaction,
            reactionMultiplier = reaction?.damageMultiplier ?: 1.0,
            isAdvantage = wuxingBonus > 1.0,
            isDisadvantage = wuxingBonus < 1.0,
            hasReaction = reaction != null
        )
    }
}
