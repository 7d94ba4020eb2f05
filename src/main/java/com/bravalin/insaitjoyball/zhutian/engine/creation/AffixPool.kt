/*
 * Holds a fixed catalogue of equipment, pill, gongfa and skill affixes and draws weighted random
 * picks from it. Each affix carries a quality tier, a list of effect configs and a base weight.
 * getRandomAffixes merges all nine lists through the all getter and keeps tiers at or below the
 * requested quality by ordinal. It then raises some weights through effectiveWeight, draws without
 * replacement and wraps each pick in an AffixSelection. rollAffixes instead takes a caller-chosen
 * list, compares tiers by order, uses raw weights and a Double source, and blocks repeated ids and
 * shared exclusive groups. Each call builds its own candidate lists, so nothing carries over
 * between calls and no call order is required.
 */
package com.bravalin.insaitjoyball.zhutian.engine.creation

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import kotlin.random.Random

/**
 * 词条条件：控制品质/系别与词条类型的匹配
 */
data class AffixConditions(
    val validQualities: List<Quality> = emptyList(),
    val validElements: List<String> = emptyList(),
    val target: String = "any"
)

/**
 * 词条选择结果
 */
data class AffixSelection(
    val affix: Affix,
    val type: String // "prefix" or "suffix"
)

/**
 * 词条池 — 所有可用词条的静态定义
 */
object AffixPool {

    // ───────────────────────── 公开便捷方法 ─────────────────────────

    /** 按品质/权重随机选取指定数量的唯一词条 */
    fun getRandomAffixes(quality: Quality, count: Int, rng: Random): List<AffixSelection> {
        // affixForQuality returns a newly filtered list and toMutableList copies it again, so the
        // remove calls below shrink only this local pool and never the public catalogue lists. The
        // candidates come from every catalogue list at once with no filter by item kind. One draw
        // here can therefore mix weapon, armor, accessory, pill, gongfa and skill entries in the
        // same result.
        val candidates = affixForQuality(quality).toMutableList()
        // Picks are appended in draw order, so the first element is the first affix drawn. The
        // list never holds more than pickCount entries.
        val results = mutableListOf<AffixSelection>()
        // Caps the number of draws at the pool size, because each pass removes one candidate and
        // the pool must not run dry mid-loop. With 5 eligible affixes and a count of 8, pickCount
        // is 5. A zero or negative count is left unchanged, the range below is then empty, and an
        // empty list comes back.
        val pickCount = count.coerceAtMost(candidates.size)

        // Each pass is one draw without replacement. Candidates lose one entry per pass and
        // pickCount never exceeds their starting size, so at least one affix remains at the start
        // of every pass.
        for (i in 0 until pickCount) {
            // The total is recomputed each pass because the previous pick was removed from the
            // pool. Weights come from effectiveWeight, not the raw weight field, so the same affix
            // can take a larger share when the requested quality is high. Every effective weight
            // is at least 1, so the total is at least the number of remaining candidates.
            val totalWeight = candidates.sumOf { effectiveWeight(it, quality) }
            // Random.nextInt with a single bound throws when that bound is not positive. The loop
            // stops here instead of making that call, and whatever was drawn so far is still
            // returned.
            if (totalWeight <= 0) break
            // roll is uniform over 0 until totalWeight. With a seeded Random, the picks repeat
            // only while the catalogue keeps the same entries, weights and order, because the walk
            // below maps roll ranges to affixes by their position in the list.
            var roll = rng.nextInt(totalWeight)
            // Remains null only if the walk never drives roll below zero; the fallback after the
            // loop covers that case.
            var selected: Affix? = null
            // Walks the candidates in catalogue order (weapon prefixes first and skill affixes
            // last, as the all getter concatenates them) and subtracts each weight in turn. Each
            // affix owns a slice of the roll range as wide as its effective weight. List order
            // therefore decides which roll values land on which affix, but not how likely each
            // affix is.
            for (affix in candidates) {
                // The weight subtracted here must be computed exactly as in the sum above, with
                // the same quality. Otherwise the slices would not add up to totalWeight, and the
                // affixes late in the list would be picked too often or too rarely.
                roll -= effectiveWeight(affix, quality)
                // Testing for strictly below zero picks the affix whose slice contains the roll.
                // Example: weights 100, 100 and 80 give a total of 280. Roll 0 becomes -100 and
                // picks the first. Roll 150 becomes 50, then -50, and picks the second. Roll 279
                // becomes 179, 79, then -1, and picks the third.
                if (roll < 0) { selected = affix; break }
            }
            // roll starts below totalWeight and the subtracted weights sum to exactly totalWeight.
            // The walk therefore reaches a negative roll by the final candidate at the latest. The
            // last() fallback gives the type system a non-null Affix and matches that final slice.
            val sel = selected ?: candidates.last()
            // The selection's type is copied from the affix's own category string, not from the list
            // it came from. Pill, gongfa and skill entries all carry "prefix".
            results.add(AffixSelection(sel, sel.category))
            // Removing the pick makes the next pass draw without replacement, so a single result
            // holds no affix twice. remove drops the first element equal to sel, which is the one
            // just chosen when the entries are distinct.
            candidates.remove(sel)
        }
        // Its size equals pickCount unless the positive-total check ended the loop early.
        return results
    }

    /**
     * Draws up to count distinct affixes from a pool the caller supplies, weighting by the raw
     * weight field rather than effectiveWeight. The rng lambda is expected to return values in [0,
     * 1), like Math.random(); a test can pass a fixed lambda to force a specific pick. Unlike
     * getRandomAffixes, it returns bare Affix objects without an AffixSelection tag. The order of
     * the supplied pool decides which roll values map to which entries. A caller can restrict a
     * draw to one slot by passing a single list such as weaponSuffixes.
     */
    fun rollAffixes(
        pool: List<Affix>,
        count: Int,
        maxQuality: Quality,
        rng: () -> Double = { Math.random() }
    ): List<Affix> {
        // Tiers are compared through quality.order here, while affixForQuality and effectiveWeight
        // compare ordinals. An affix passes when its order is at most the order of maxQuality, so
        // the cap is inclusive.
        val eligible = pool.filter { it.quality.order <= maxQuality.order }
        // Returns at once for an empty pool, or one where every tier is above the cap, before the
        // rng lambda is ever invoked.
        if (eligible.isEmpty()) return emptyList()

        // Holds the chosen affixes in draw order; the candidate filter also reads it to block
        // repeated ids.
        val result = mutableListOf<Affix>()
        // Collects the exclusive group names already used. Once an affix with a group is chosen,
        // every other affix carrying that same group is filtered out of later passes.
        val usedGroups = mutableSetOf<String>()

        // count caps the attempts; it does not guarantee the result size. The loop ends early when
        // exclusions empty the pool, and a count of zero or less makes no attempt at all.
        for (attempt in 0 until count) {
            // Rebuilt from eligible on every pass, so it sees the latest result and usedGroups. An
            // affix stays when no chosen affix has its id and its exclusiveGroup is null or still
            // unused; a null group never blocks anything. Example: if A and B share group g and C
            // has no group, picking A leaves only C for the next pass. Because the check is by id,
            // two pool entries with the same id can never both be picked.
            val candidates = eligible.filter { affix ->
                result.none { it.id == affix.id } &&
                        affix.exclusiveGroup?.let { it !in usedGroups } ?: true
            }
            // Every remaining affix is already taken or blocked by a used group, so further
            // attempts could add nothing.
            if (candidates.isEmpty()) break

            // Sums raw weights afresh on each pass because the candidate set shrinks after every
            // pick.
            val totalWeight = candidates.sumOf { it.weight }
            // Scales the [0, 1) draw onto the cumulative weight range. Example: weights 100 and 80
            // give a total of 180. A draw of 0.5 gives roll 90, and a draw of 0.6 gives roll 108.
            var roll = rng() * totalWeight
            // firstOrNull evaluates the lambda in list order and stops at the first true result,
            // so the subtraction inside it runs once for each affix visited. Continuing the
            // example, roll 90 minus 100 gives -10 and picks the first affix. Roll 108 leaves 8
            // after the first affix and -72 after the second, so the second is picked.
            val chosen = candidates.firstOrNull { affix ->
                roll -= affix.weight
                // The test is less-than-or-equal, so a roll exactly on a slice boundary picks the
                // earlier affix, and a draw of 0.0 picks the first candidate. If every weight is
                // zero, both the total and the roll are 0, and the first candidate is taken as
                // well.
                roll <= 0.0
            } ?: candidates.last()

            // chosen may come from the last() fallback when an injected rng returns more than 1.0.
            // In that case roll stays positive through the whole walk, and the last candidate is
            // added like any other pick.
            result.add(chosen)
            // The group is recorded after the pick and only when it is non-null. The next pass's
            // filter then drops the group's other members and leaves ungrouped affixes available.
            chosen.exclusiveGroup?.let { usedGroups.add(it) }
        }
        // The result may be shorter than count and preserves draw order, so callers should use its
        // size rather than assume count entries.
        return result
    }

    /** 获取指定品质的所有可用词条 */
    fun getAffixesForQuality(quality: Quality): List<Affix> = affixForQuality(quality)

    /** 高品质以上才有词条；凡品/灵品不掉词条 */
    fun canDropAffix(quality: Quality): Boolean =
        quality.ordinal >= Quality.MYSTIC.ordinal

    // ───────────────────────── 核心实现 ─────────────────────────

    /**
     * 有效词条权重：在基础 weight 返回上，根据品质做细微调整，
     * 使得高品质装备更偏好 EARTH+ 词条。
     */
    private fun effectiveWeight(affix: Affix, quality: Quality): Int {
        // Starts from the affix's own base weight. The bonus below depends on both the requested
        // quality and the affix's tier, each compared by enum ordinal.
        val base = affix.weight
        // The when takes only its first matching branch, so bonuses never stack. An affix that
        // meets the first condition gets 3, not 3 plus 2 plus 1, even though it would also satisfy
        // the later tests.
        val bonus = when {
            // Example: with a DIVINE request, the EARTH affix wp_dragon, with base weight 20,
            // becomes 23. An affix with base 100 that met the same branch would become 103. The
            // flat bonus is a 15 percent rise for the rarer entry but only 3 percent for the
            // common one, which is how high requests lean toward rare tiers.
            quality.ordinal >= Quality.DIVINE.ordinal && affix.quality.ordinal >= Quality.EARTH.ordinal -> 3
            // Reached only when the first branch fails. The request must be at least IMMORTAL by
            // ordinal and the affix at least EARTH. Example: an EARTH affix with weight 20, such
            // as ws_of_dragon, gets 22 here.
            quality.ordinal >= Quality.IMMORTAL.ordinal && affix.quality.ordinal >= Quality.EARTH.ordinal -> 2
            // The smallest bonus applies when neither earlier branch matches. A request of at
            // least TRUE by ordinal adds 1 to affixes of SPIRIT ordinal or higher. Example: the
            // SPIRIT affix wp_flame goes from 80 to 81.
            quality.ordinal >= Quality.TRUE.ordinal && affix.quality.ordinal >= Quality.SPIRIT.ordinal -> 1
            else -> 0
        }
        // The floor of 1 keeps every candidate drawable. It also keeps totalWeight in
        // getRandomAffixes positive while any candidate remains, even for an entry whose weight is
        // 0 or below: a base of 0 with no bonus yields 1.
        return (base + bonus).coerceAtLeast(1)
    }

    /**
     * Returns every catalogue entry whose tier ordinal is at most the given quality's, so the
     * requested tier and all lower ones are included. getRandomAffixes and getAffixesForQuality
     * both use it.
     */
    private fun affixForQuality(quality: Quality): List<Affix> {
        // The cap is inclusive: an EARTH request keeps every EARTH entry together with each tier
        // of smaller ordinal.
        val maxOrdinal = quality.ordinal
        // all is a computed getter, so each call concatenates the nine lists anew and filter then
        // builds another fresh list. That list keeps concatenation order, which the weighted walk
        // in getRandomAffixes relies on for its slice positions.
        return all.filter { it.quality.ordinal <= maxOrdinal }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  全量词条集合
    // ═══════════════════════════════════════════════════════════════════

    private val all: List<Affix>
        get() = weaponPrefixes + weaponSuffixes +
            armorPrefixes + armorSuffixes +
            accessoryPrefixes + accessorySuffixes +
            pillAffixes + gongfaAffixes + skillAffixes

    // ───────────────────────── 武器词条 ─────────────────────────

    val weaponPrefixes = listOf(
        // COMMON (100)
        Affix("wp_sharp", "锋利", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.05))
        ), weight = 100),
        Affix("wp_heavy", "沉重", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "flat", "value" to 3))
        ), weight = 100),
        // SPIRIT (80)
        Affix("wp_flame", "烈焰", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.10))
        ), weight = 80),
        Affix("wp_frost", "寒霜", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "ice", "bonus" to 0.10))
        ), weight = 80),
        // MYSTIC (50)
        Affix("wp_thunder", "雷霆", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.10))
        ), weight = 50),
        Affix("wp_venom", "剧毒", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.DOT_DAMAGE, params = mapOf("element" to "wood", "dotRate" to 0.05, "duration" to 3)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.08))
        ), weight = 50),
        Affix("wp_wind_slash", "风斩", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.08))
        ), weight = 50),
        // TRUE (35)
        Affix("wp_astral", "星辰", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10))
        ), weight = 35),
        Affix("wp_bloodthirst", "嗜血", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.10))
        ), weight = 35),
        // EARTH (20)
        Affix("wp_dragon", "龙纹", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("bonusRate" to 0.10))
        ), weight = 20),
        Affix("wp_soul_reaper", "摄魂", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.MANA_DRAIN, params = mapOf("drainRate" to 0.08)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "silence", "chance" to 0.15))
        ), weight = 20),
        // HEAVEN (10)
        Affix("wp_heavenly", "天罚", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to 0.25)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.12))
        ), weight = 10),
        Affix("wp_chaos", "混沌", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.TRUE_DAMAGE, params = mapOf("trueDamageRate" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.22)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.08))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("wp_immortal_flame", "仙火", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.35)),
            EffectConfig(EffectType.DOT_DAMAGE, params = mapOf("element" to "fire", "dotRate" to 0.08, "duration" to 5)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.25))
        ), weight = 5),
        Affix("wp_void", "虚空", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.EXECUTE_DAMAGE, params = mapOf("threshold" to 0.20, "executeRate" to 0.30)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.20))
        ), weight = 5),
        // DIVINE (2)
        Affix("wp_divine_wrath", "神罚", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.TRUE_DAMAGE, params = mapOf("trueDamageRate" to 0.15)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to 0.40)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.25)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.15))
        ), weight = 2),
        Affix("wp_primordial", "太初", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.40)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.25)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.15)),
            EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("counterRate" to 0.20))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("wp_earth_shatter", "裂地", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.06))
        ), weight = 90),
        Affix("wp_rapid", "疾风", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.08))
        ), weight = 90),
        Affix("wp_spirit_seal", "灵印", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.08)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.03))
        ), weight = 70),
        Affix("wp_demon_slayer", "诛魔", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("bonusRate" to 0.15)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.08))
        ), weight = 30),
    )

    /**
     * Weapon suffixes: every entry here has the category "suffix", so getRandomAffixes tags them
     * with that type. Following the tier comments, the weights fall from 100 to 2 as quality
     * rises. The mixed block at the end sits just under its tier (90, 75, 45, 18), so those
     * entries are slightly rarer than their neighbours. Example: among only this list's COMMON
     * entries, with weights 100, 100 and 90 for a total of 290, ws_of_iron takes 90 of 290, about
     * 31 percent. Flat stat modifiers carry Int values and percent modifiers carry Double values,
     * so code reading "value" must handle both numeric types.
     */
    val weaponSuffixes = listOf(
        // COMMON (100)
        Affix("ws_of_slashing", "斩击之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "flat", "value" to 5))
        ), weight = 100),
        Affix("ws_of_piercing", "穿刺之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.05))
        ), weight = 100),
        // SPIRIT (80)
        Affix("ws_of_flame", "烈焰之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.08))
        ), weight = 80),
        Affix("ws_of_frost", "寒冰之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "root", "chance" to 0.08))
        ), weight = 80),
        // MYSTIC (50)
        Affix("ws_of_thunder", "雷霆之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to 0.12)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.08))
        ), weight = 50),
        Affix("ws_of_venom", "剧毒之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.DOT_DAMAGE, params = mapOf("element" to "wood", "dotRate" to 0.06, "duration" to 3))
        ), weight = 50),
        Affix("ws_of_wind", "疾风之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.08))
        ), weight = 50),
        // TRUE (35)
        Affix("ws_of_blood", "嗜血之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.10))
        ), weight = 35),
        Affix("ws_of_soul", "摄魂之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.MANA_DRAIN, params = mapOf("drainRate" to 0.06)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10))
        ), weight = 35),
        // EARTH (20)
        Affix("ws_of_dragon", "龙魂之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.18)),
            EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("bonusRate" to 0.12))
        ), weight = 20),
        Affix("ws_of_star", "星辰之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.12))
        ), weight = 20),
        // HEAVEN (10)
        Affix("ws_of_heaven", "天威之力", "suffix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to 0.20)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15))
        ), weight = 10),
        Affix("ws_of_chaos", "混沌之力", "suffix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.TRUE_DAMAGE, params = mapOf("trueDamageRate" to 0.08)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.10))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("ws_of_immortal", "仙灵之力", "suffix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.28)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.12)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15))
        ), weight = 5),
        Affix("ws_of_void", "虚空之力", "suffix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.EXECUTE_DAMAGE, params = mapOf("threshold" to 0.25, "executeRate" to 0.25)),
            EffectConfig(EffectType.DOT_DAMAGE, params = mapOf("element" to "wind", "dotRate" to 0.06, "duration" to 4))
        ), weight = 5),
        // DIVINE (2)
        Affix("ws_of_divine", "神罚之力", "suffix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.TRUE_DAMAGE, params = mapOf("trueDamageRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("counterRate" to 0.15))
        ), weight = 2),
        Affix("ws_of_origin", "太古之力", "suffix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.18))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("ws_of_iron", "铁壁之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.03))
        ), weight = 90),
        Affix("ws_of_insight", "明察之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.10))
        ), weight = 75),
        Affix("ws_of_fury", "狂怒之", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.08))
        ), weight = 45),
        Affix("ws_of_slaughter", "屠戮之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("bonusRate" to 0.18)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.08))
        ), weight = 18),
    )

    // ───────────────────────── 防具词条 ─────────────────────────

    val armorPrefixes = listOf(
        // COMMON (100)
        Affix("ap_sturdy", "坚固", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.05))
        ), weight = 100),
        Affix("ap_iron_wall", "铁壁", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.03))
        ), weight = 100),
        // SPIRIT (80)
        Affix("ap_flame_guard", "炎卫", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.05)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.05))
        ), weight = 80),
        Affix("ap_frost_shield", "冰盾", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.08, "duration" to 2)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.06))
        ), weight = 80),
        // MYSTIC (50)
        Affix("ap_thunder_ward", "雷御", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.06)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10))
        ), weight = 50),
        Affix("ap_nature_bless", "自然庇佑", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.03, "trigger" to "turn_end")),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.08))
        ), weight = 50),
        Affix("ap_spirit_ward", "灵御", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.06))
        ), weight = 50),
        // TRUE (35)
        Affix("ap_dragon_scale", "龙鳞", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.08)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.05))
        ), weight = 35),
        Affix("ap_soul_barrier", "魂障", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.12, "duration" to 3)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.10))
        ), weight = 35),
        // EARTH (20)
        Affix("ap_phantom", "幻影", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("dodgeBonus" to 0.10))
        ), weight = 20),
        Affix("ap_titan", "泰坦", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.10))
        ), weight = 20),
        // HEAVEN (10)
        Affix("ap_celestial", "天罡", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.25)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.12)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.15))
        ), weight = 10),
        Affix("ap_void_shell", "虚空之力", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.20, "duration" to 4)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.15))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("ap_immortal_guard", "仙卫", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.15)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.20)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.08))
        ), weight = 5),
        Affix("ap_dao_heart", "道心", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.12)),
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.05, "trigger" to "turn_end"))
        ), weight = 5),
        // DIVINE (2)
        Affix("ap_divine_aegis", "神盾", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.40)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.20)),
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.25, "duration" to 5)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.25))
        ), weight = 2),
        Affix("ap_primordial_ward", "太古守护", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.25)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.15)),
            EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("counterRate" to 0.12))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("ap_calm", "宁静", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.02, "trigger" to "turn_end"))
        ), weight = 90),
        Affix("ap_swift", "轻灵", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.06))
        ), weight = 90),
        Affix("ap_resilient", "韧性", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.08)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.04))
        ), weight = 75),
        Affix("ap_unyielding", "不屈", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.10, "duration" to 2))
        ), weight = 30),
    )

    /**
     * Armor suffixes, all with the category "suffix". Several display names here repeat names from
     * other lists, such as the shared fire and void names. The name is therefore not a unique key;
     * rollAffixes deduplicates by id instead. HEAL entries add a "trigger" of "turn_end", and
     * SHIELD entries pair a Double shieldRate with an Int duration. The mixed entries at the end
     * have weights 95, 75, 45 and 18, each just below the weight of its tier in this list.
     */
    val armorSuffixes = listOf(
        // COMMON (100)
        Affix("as_of_turtle", "玄龟之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "flat", "value" to 5))
        ), weight = 100),
        Affix("as_of_bear", "巨熊之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.02))
        ), weight = 100),
        // SPIRIT (80)
        Affix("as_of_flame", "烈焰之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.05))
        ), weight = 80),
        Affix("as_of_ice", "寒冰之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.04))
        ), weight = 80),
        // MYSTIC (50)
        Affix("as_of_mountain", "磐山之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.05))
        ), weight = 50),
        Affix("as_of_forest", "密林之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.04, "trigger" to "turn_end")),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.06))
        ), weight = 50),
        Affix("as_of_wind", "疾风之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("dodgeBonus" to 0.08))
        ), weight = 50),
        // TRUE (35)
        Affix("as_of_dragon", "龙鳞之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.06))
        ), weight = 35),
        Affix("as_of_phoenix", "凤凰之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10))
        ), weight = 35),
        // EARTH (20)
        Affix("as_of_star", "星辰之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.15, "duration" to 3)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.12))
        ), weight = 20),
        Affix("as_of_titan", "泰坦之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.18)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.08))
        ), weight = 20),
        // HEAVEN (10)
        Affix("as_of_heaven", "天罡之力", "suffix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.22)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.10)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.12))
        ), weight = 10),
        Affix("as_of_chaos", "混沌之力", "suffix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.12)),
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.18, "duration" to 4))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("as_of_immortal", "仙灵之力", "suffix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.28)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.14)),
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.04, "trigger" to "turn_end"))
        ), weight = 5),
        Affix("as_of_void", "虚空之力", "suffix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.22, "duration" to 5)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.18))
        ), weight = 5),
        // DIVINE (2)
        Affix("as_of_divine", "神佑之力", "suffix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.18)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.20)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.12))
        ), weight = 2),
        Affix("as_of_origin", "太古之力", "suffix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.25, "duration" to 5)),
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.06, "trigger" to "turn_end"))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("as_of_iron", "精铁之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "flat", "value" to 3))
        ), weight = 95),
        Affix("as_of_spirit", "灵韵之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.03))
        ), weight = 75),
        Affix("as_of_resilience", "坚韧之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.08)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.04))
        ), weight = 45),
        Affix("as_of_rebirth", "涅槃之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.15)),
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.05, "trigger" to "turn_end"))
        ), weight = 18),
    )

    // ───────────────────────── 饰品词条 ─────────────────────────

    val accessoryPrefixes = listOf(
        // COMMON (100)
        Affix("acc_wise", "聪慧", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.05))
        ), weight = 100),
        Affix("acc_keen", "敏锐", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.05))
        ), weight = 100),
        // SPIRIT (80)
        Affix("acc_spiritual", "灵韵", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.04)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.06))
        ), weight = 80),
        Affix("acc_fortune", "福运", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.06)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.04))
        ), weight = 80),
        // MYSTIC (50)
        Affix("acc_mystic_eye", "天眼", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.10)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.08)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.08))
        ), weight = 50),
        Affix("acc_shadow", "暗影", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.10))
        ), weight = 50),
        Affix("acc_soul_gem", "魂玉", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.05))
        ), weight = 50),
        // TRUE (35)
        Affix("acc_dragon_heart", "龙心", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.06))
        ), weight = 35),
        Affix("acc_phoenix_feather", "凤羽", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.12))
        ), weight = 35),
        // EARTH (20)
        Affix("acc_star_core", "星核", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.12)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.06))
        ), weight = 20),
        Affix("acc_demon_eye", "魔瞳", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.10))
        ), weight = 20),
        // HEAVEN (10)
        Affix("acc_celestial", "天机", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.25)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.10))
        ), weight = 10),
        Affix("acc_chaos_orb", "混沌之力", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.MANA_DRAIN, params = mapOf("drainRate" to 0.08))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("acc_immortal_jade", "仙玉", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.08)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.12))
        ), weight = 5),
        Affix("acc_void_crystal", "虚空之力", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.28)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.15)),
            EffectConfig(EffectType.DISPEL, params = mapOf("dispelChance" to 0.12))
        ), weight = 5),
        // DIVINE (2)
        Affix("acc_divine_insight", "神识", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.40)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.20)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.15)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.10))
        ), weight = 2),
        Affix("acc_primordial_mind", "太古之力", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.25)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.20)),
            EffectConfig(EffectType.DISPEL, params = mapOf("dispelChance" to 0.15))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("acc_calm_mind", "定心", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "flat", "value" to 3))
        ), weight = 90),
        Affix("acc_lucky", "幸运", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.08))
        ), weight = 75),
        Affix("acc_swift_thought", "灵慧", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.04))
        ), weight = 45),
    )

    /**
     * Accessory suffixes, all with the category "suffix"; this is the last equipment list before
     * the pill, gongfa and skill lists in the all concatenation. MODIFY_HIT_RATE entries use
     * either a hitBonus key or, as in acs_of_evasion, a dodgeBonus key, so consumers must check
     * which key is present rather than assume one. DISPEL entries carry a dispelChance. The mixed
     * entries at the end have weights 95, 75, 45 and 30 across the COMMON to TRUE tiers.
     */
    val accessorySuffixes = listOf(
        // COMMON (100)
        Affix("acs_of_wisdom", "智慧之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "flat", "value" to 5))
        ), weight = 100),
        Affix("acs_of_agility", "敏捷之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "flat", "value" to 3))
        ), weight = 100),
        // SPIRIT (80)
        Affix("acs_of_insight", "洞察之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.08))
        ), weight = 80),
        Affix("acs_of_fortune", "福运之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.06))
        ), weight = 80),
        // MYSTIC (50)
        Affix("acs_of_shadow", "暗影之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.08))
        ), weight = 50),
        Affix("acs_of_spirit", "灵韵之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.05)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.08))
        ), weight = 50),
        // TRUE (35)
        Affix("acs_of_dragon", "龙息之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.08))
        ), weight = 35),
        Affix("acs_of_phoenix", "凤鸣之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10))
        ), weight = 35),
        // EARTH (20)
        Affix("acs_of_star", "星辰之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.12)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10))
        ), weight = 20),
        Affix("acs_of_demon", "魔心之力", "suffix", Quality.EARTH, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.MANA_DRAIN, params = mapOf("drainRate" to 0.06))
        ), weight = 20),
        // HEAVEN (10)
        Affix("acs_of_heaven", "天机之力", "suffix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.06))
        ), weight = 10),
        Affix("acs_of_chaos", "混沌之力", "suffix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.18)),
            EffectConfig(EffectType.DISPEL, params = mapOf("dispelChance" to 0.10))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("acs_of_immortal", "仙灵之力", "suffix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.25)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.12)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.08))
        ), weight = 5),
        Affix("acs_of_void", "虚空之力", "suffix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.22)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.18)),
            EffectConfig(EffectType.DISPEL, params = mapOf("dispelChance" to 0.12))
        ), weight = 5),
        // DIVINE (2)
        Affix("acs_of_divine", "神慧之力", "suffix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.35)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.20)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.15)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.10))
        ), weight = 2),
        Affix("acs_of_origin", "太古之力", "suffix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.HEAL_AMPLIFY, params = mapOf("amplifyRate" to 0.18)),
            EffectConfig(EffectType.DISPEL, params = mapOf("dispelChance" to 0.15))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("acs_of_clarity", "清明之力", "suffix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "flat", "value" to 3))
        ), weight = 95),
        Affix("acs_of_focus", "专注之力", "suffix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.10))
        ), weight = 75),
        Affix("acs_of_evasion", "回避之力", "suffix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.08)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("dodgeBonus" to 0.06))
        ), weight = 45),
        Affix("acs_of_mystic", "玄妙之力", "suffix", Quality.TRUE, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.12)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.05))
        ), weight = 30),
    )

    // ───────────────────────── 丹药词条 ─────────────────────────

    val pillAffixes = listOf(
        // COMMON (100)
        Affix("pill_vitality", "培元", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "flat", "value" to 5))
        ), weight = 100),
        Affix("pill_spirit", "聚灵", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "flat", "value" to 5))
        ), weight = 100),
        // SPIRIT (80)
        Affix("pill_wisdom", "明慧", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "flat", "value" to 8))
        ), weight = 80),
        Affix("pill_heal", "回春", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "hot", "duration" to 3))
        ), weight = 80),
        // MYSTIC (50)
        Affix("pill_cultivation", "悟道", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf("expRate" to 0.10))
        ), weight = 50),
        Affix("pill_comprehension", "启智", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, params = mapOf("insight" to 15))
        ), weight = 50),
        // TRUE (35)
        Affix("pill_breakthrough", "破障", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "breakthrough_chance_up", "duration" to 1))
        ), weight = 35),
        Affix("pill_lifespan", "延寿", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 10))
        ), weight = 35),
        // EARTH (20)
        Affix("pill_dragon_blood", "龙血", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.10))
        ), weight = 20),
        Affix("pill_phoenix_marow", "凤髓", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "hot", "duration" to 5)),
            EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 20))
        ), weight = 20),
        // HEAVEN (10)
        Affix("pill_star_dust", "星尘", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf("expRate" to 0.25)),
            EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, params = mapOf("insight" to 25))
        ), weight = 10),
        Affix("pill_chaos_essence", "混沌精华", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.15))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("pill_immortal_elixir", "仙丹", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf("expRate" to 0.40)),
            EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, params = mapOf("insight" to 30)),
            EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 50))
        ), weight = 5),
        Affix("pill_void_essence", "虚空精华", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "breakthrough_chance_up", "duration" to 2))
        ), weight = 5),
        // DIVINE (2)
        Affix("pill_divine_dew", "神露", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf("expRate" to 0.60)),
            EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, params = mapOf("insight" to 50)),
            EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 100)),
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "breakthrough_chance_up", "duration" to 3))
        ), weight = 2),
        Affix("pill_primordial", "太初之力", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.30)),
            EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 200))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("pill_speed", "疾行", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "flat", "value" to 5))
        ), weight = 95),
        Affix("pill_willpower", "坚志", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "flat", "value" to 5))
        ), weight = 95),
        Affix("pill_detox", "解毒", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "purge_poison", "duration" to 1))
        ), weight = 75),
        Affix("pill_shield", "护体", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "armor_up", "duration" to 3))
        ), weight = 45),
        Affix("pill_fury", "狂暴", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.15)),
            EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffId" to "crit_rate_up", "duration" to 2))
        ), weight = 30),
    )

    // ───────────────────────── 功法词条 ─────────────────────────

    val gongfaAffixes = listOf(
        // COMMON (100)
        Affix("gf_basic_qi", "养气", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.05))
        ), weight = 100),
        Affix("gf_focus", "凝神", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.05))
        ), weight = 100),
        // SPIRIT (80)
        Affix("gf_flame_art", "烈火诀", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.08)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.05))
        ), weight = 80),
        Affix("gf_ice_art", "寒冰诀", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.08)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "ice", "bonus" to 0.05))
        ), weight = 80),
        // MYSTIC (50)
        Affix("gf_thunder_art", "雷霆诀", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.12)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to 0.08)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.05))
        ), weight = 50),
        Affix("gf_nature_art", "自然诀", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.10)),
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.08)),
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.02, "trigger" to "turn_end"))
        ), weight = 50),
        // TRUE (35)
        Affix("gf_dragon_art", "龙象诀", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.15)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.08)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.08))
        ), weight = 35),
        Affix("gf_soul_art", "摄魂诀", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.12)),
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.10)),
            EffectConfig(EffectType.MANA_DRAIN, params = mapOf("drainRate" to 0.05))
        ), weight = 35),
        // EARTH (20)
        Affix("gf_star_art", "星辰诀", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.20)),
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10))
        ), weight = 20),
        Affix("gf_chaos_art", "混沌诀", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.18)),
            EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.05)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.12))
        ), weight = 20),
        // HEAVEN (10)
        Affix("gf_heaven_art", "天罡诀", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.25)),
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.15)),
            EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.08)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.12))
        ), weight = 10),
        Affix("gf_void_art", "虚空诀", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.22)),
            EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.10)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.15))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("gf_immortal_art", "仙道诀", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.30)),
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.20)),
            EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.15))
        ), weight = 5),
        // DIVINE (2)
        Affix("gf_primordial_art", "太初诀", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.40)),
            EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.25)),
            EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.15)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.20)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.15))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("gf_wind_art", "疾风诀", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.08)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.06))
        ), weight = 75),
        Affix("gf_earth_art", "厚土诀", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.10)),
            EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to 0.04))
        ), weight = 45),
        Affix("gf_blood_art", "血道诀", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.14)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.05))
        ), weight = 30),
        Affix("gf_spirit_art", "灵元诀", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.18)),
            EffectConfig(EffectType.MANA_REGEN, params = mapOf("regenRate" to 0.04))
        ), weight = 18),
    )

    // ───────────────────────── 战技词条 ─────────────────────────

    val skillAffixes = listOf(
        // COMMON (100)
        Affix("sk_power", "强力", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.2))
        ), weight = 100),
        Affix("sk_swift", "迅捷", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "flat", "value" to 3))
        ), weight = 100),
        // SPIRIT (80)
        Affix("sk_flame_strike", "烈焰之力", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.3)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.08))
        ), weight = 80),
        Affix("sk_frost_strike", "寒冰之力", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.2)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "root", "chance" to 0.10))
        ), weight = 80),
        // MYSTIC (50)
        Affix("sk_thunder_strike", "雷霆之力", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.4)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.12))
        ), weight = 50),
        Affix("sk_poison_strike", "剧毒之力", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.2)),
            EffectConfig(EffectType.DOT_DAMAGE, params = mapOf("element" to "wood", "dotRate" to 0.06, "duration" to 3))
        ), weight = 50),
        Affix("sk_critical", "致命", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.3)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.12))
        ), weight = 50),
        // TRUE (35)
        Affix("sk_soul_reap", "摄魂", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.5)),
            EffectConfig(EffectType.MANA_DRAIN, params = mapOf("drainRate" to 0.08))
        ), weight = 35),
        Affix("sk_blood_strike", "嗜血之力", "prefix", Quality.TRUE, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.4)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.10))
        ), weight = 35),
        // EARTH (20)
        Affix("sk_dragon_strike", "龙击", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.6)),
            EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("bonusRate" to 0.12)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.08))
        ), weight = 20),
        Affix("sk_star_fall", "星落", "prefix", Quality.EARTH, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.5)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.15)),
            EffectConfig(EffectType.MODIFY_HIT_RATE, params = mapOf("hitBonus" to 0.08))
        ), weight = 20),
        // HEAVEN (10)
        Affix("sk_heaven_strike", "天罚之力", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.8)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to 0.15)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.10))
        ), weight = 10),
        Affix("sk_chaos_strike", "混沌之力", "prefix", Quality.HEAVEN, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.7)),
            EffectConfig(EffectType.TRUE_DAMAGE, params = mapOf("trueDamageRate" to 0.08)),
            EffectConfig(EffectType.REFLECT_DAMAGE, params = mapOf("reflectRate" to 0.06))
        ), weight = 10),
        // IMMORTAL (5)
        Affix("sk_immortal_strike", "仙击", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 2.0)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.18)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.08)),
            EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.20))
        ), weight = 5),
        Affix("sk_void_strike", "虚空之力", "prefix", Quality.IMMORTAL, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 1.9)),
            EffectConfig(EffectType.EXECUTE_DAMAGE, params = mapOf("threshold" to 0.30, "executeRate" to 0.20)),
            EffectConfig(EffectType.DOT_DAMAGE, params = mapOf("element" to "wood", "dotRate" to 0.05, "duration" to 4))
        ), weight = 5),
        // DIVINE (2)
        Affix("sk_divine_strike", "神击", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 2.5)),
            EffectConfig(EffectType.TRUE_DAMAGE, params = mapOf("trueDamageRate" to 0.12)),
            EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.20)),
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to 0.12))
        ), weight = 2),
        Affix("sk_primordial", "太古之力", "prefix", Quality.DIVINE, listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to 2.3)),
            EffectConfig(EffectType.LIFE_STEAL, params = mapOf("stealRate" to 0.15)),
            EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("counterRate" to 0.12)),
            EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("bonusRate" to 0.15))
        ), weight = 2),
        // ====== 其他词条（混合品质）======
        Affix("sk_heal", "治愈", "prefix", Quality.COMMON, listOf(
            EffectConfig(EffectType.HEAL, params = mapOf("healRate" to 0.10))
        ), weight = 90),
        Affix("sk_shield", "护盾", "prefix", Quality.SPIRIT, listOf(
            EffectConfig(EffectType.SHIELD, params = mapOf("shieldRate" to 0.10, "duration" to 2))
        ), weight = 75),
        Affix("sk_dispel", "净化", "prefix", Quality.MYSTIC, listOf(
            EffectConfig(EffectType.DISPEL, params = mapOf("dispelChance" to 0.15))
        ), weight = 45),
    )
}
