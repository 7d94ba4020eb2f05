/*
 * Holds a fixed catalogue of fate templates, each with a quality tier, a category and its effect
 * configs, and draws from it at random. The catalogue is one private list built when the object is
 * first used and never changed afterwards, so the methods can be called in any order. getFates
 * exposes the list as it is. randomFate and randomFates turn an injected rng value into an index
 * into that list. randomFate can narrow the draw to one quality; randomFates draws several
 * templates and avoids repeats until the list is used up.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 天赋池 — 每个天赋效果 1-2 条
 */
object FatePool {

    /**
     * Category is independent of quality: the five CURSE templates carry MYSTIC or COMMON quality,
     * so a quality-filtered draw can return a curse. label holds the display text for each
     * category.
     */
    enum class FateCategory(val label: String) {
        CULTIVATION("修炼"),
        COMBAT("战斗"),
        RESOURCE("资源"),
        EXPLORATION("探索"),
        SPECIAL("特殊"),
        /**
         * Each CURSE entry in the list pairs one negative effect with one positive one, but
         * negative values also appear outside this category, for example in the EARTH and HEAVEN
         * sections.
         */
        CURSE("诅咒")
    }

    /**
     * Being a data class, equality compares every field; randomFates relies on this to skip
     * templates already drawn, and distinct names keep every entry in the list unequal to every
     * other.
     */
    data class FateTemplate(
        val name: String,
        val quality: Quality,
        val category: FateCategory,
        val description: String,
        val effects: List<EffectConfig>
    )

    /**
     * There are 39 entries in total, and per quality this gives COMMON 6, SPIRIT 6, MYSTIC 11,
     * TRUE 5, EARTH 7 and HEAVEN 4, because the curse section reuses MYSTIC and COMMON. The params
     * maps mix types: "stat" and "modType" are strings, "flat" values are integers (5 means plus
     * five) and "percent" values are fractions (0.05 means plus five percent, -0.10 minus ten
     * percent). Any code that reads these maps must therefore accept both Int and Double. Position
     * in this list is what the random index selects, so reordering entries changes which template
     * a given rng value yields.
     */
    private val fates = listOf(
        // ========== 凡 (Common) ×5 ==========
        FateTemplate("灵慧之体", Quality.COMMON, FateCategory.CULTIVATION,
            "天生灵慧,修炼时更容易获得感悟。",
            listOf(EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.08)))),

        FateTemplate("铁骨铮铮", Quality.COMMON, FateCategory.COMBAT,
            "筋骨坚韧,早期秘境容错更高。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "flat", "value" to 5)))),

        FateTemplate("聚灵微体", Quality.COMMON, FateCategory.CULTIVATION,
            "周身灵气汇聚稍快,闭关收益提高。",
            listOf(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.06)))),

        FateTemplate("身轻如燕", Quality.COMMON, FateCategory.COMBAT,
            "天生轻盈,战斗中闪避微增。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "speed", "modType" to "percent", "value" to 0.05)))),

        FateTemplate("聚财命", Quality.COMMON, FateCategory.RESOURCE,
            "天生聚财,灵石获取略微增加。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "willpower", "modType" to "flat", "value" to 3)))),

        // ========== 灵 (Spirit) ×6 ==========
        FateTemplate("剑心初明", Quality.SPIRIT, FateCategory.COMBAT,
            "对攻伐之道颇有天赋,灵力成长更稳。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.06)))),

        FateTemplate("福缘深厚", Quality.SPIRIT, FateCategory.EXPLORATION,
            "秘境中更容易遇到正向事件。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "willpower", "modType" to "flat", "value" to 5)))),

        FateTemplate("商道灵心", Quality.SPIRIT, FateCategory.RESOURCE,
            "对物价与资源流转敏感,坊市收益更高。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "wisdom", "modType" to "flat", "value" to 5)))),

        FateTemplate("钢筋铁骨", Quality.SPIRIT, FateCategory.COMBAT,
            "天生体壮,战斗时气血回复微增。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.08)))),

        FateTemplate("寻宝命", Quality.SPIRIT, FateCategory.EXPLORATION,
            "天生对宝物敏感,秘境掉落微增。",
            listOf(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.05)))),

        FateTemplate("长生种", Quality.SPIRIT, FateCategory.SPECIAL,
            "天生体质特殊,寿元略微延长。",
            listOf(EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_STAT_CALC, mapOf("years" to 30)))),

        // ========== 玄 (Mystic) ×7 ==========
        FateTemplate("灵心慧根", Quality.MYSTIC, FateCategory.CULTIVATION,
            "心境澄澈,突破准备与闭关效率明显提升。",
            listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, EffectTrigger.ON_BREAKTHROUGH_CHECK, mapOf("bonusRate" to 0.08)))),

        FateTemplate("天生战骨", Quality.MYSTIC, FateCategory.COMBAT,
            "越战越勇,妖王讨伐表现突出。",
            listOf(EffectConfig(EffectType.BONUS_DAMAGE, EffectTrigger.ON_SKILL_HIT, mapOf("bonus" to 0.08)))),

        FateTemplate("灵丹妙手", Quality.MYSTIC, FateCategory.RESOURCE,
            "对炼丹有天赋,丹药炼制成功率提升。",
            listOf(EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.10)))),

        FateTemplate("疾风之体", Quality.MYSTIC, FateCategory.COMBAT,
            "天生速度极快,战斗中先手概率大增。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "speed", "modType" to "percent", "value" to 0.12)))),

        FateTemplate("厚土命", Quality.MYSTIC, FateCategory.COMBAT,
            "土德厚重,受到的伤害略微减免。",
            listOf(EffectConfig(EffectType.DAMAGE_REDUCTION, EffectTrigger.ON_BEFORE_DAMAGE, mapOf("reductionRate" to 0.06)))),

        FateTemplate("慧眼识宝", Quality.MYSTIC, FateCategory.EXPLORATION,
            "能看穿宝物本质,秘境高评级概率提升。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10)))),

        FateTemplate("炼体大成", Quality.MYSTIC, FateCategory.COMBAT,
            "体魄惊人,气血上限明显提升。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.15)))),

        // ========== 真 (True) ×5 ==========
        FateTemplate("紫府灵根", Quality.TRUE, FateCategory.CULTIVATION,
            "灵根纯净,长期修炼潜力极高。",
            listOf(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.18)))),

        FateTemplate("战神转世", Quality.TRUE, FateCategory.COMBAT,
            "前世战神转世,暴击率和暴击伤害大幅提升。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.10)),
                EffectConfig(EffectType.CRITICAL, EffectTrigger.ON_CRITICAL_HIT, mapOf("critBonus" to 0.08)))),

        FateTemplate("不灭金身", Quality.TRUE, FateCategory.COMBAT,
            "金刚不坏之体,伤害减免显著。",
            listOf(EffectConfig(EffectType.DAMAGE_REDUCTION, EffectTrigger.ON_BEFORE_DAMAGE, mapOf("reductionRate" to 0.10)))),

        FateTemplate("炼丹奇才", Quality.TRUE, FateCategory.RESOURCE,
            "炼丹天才,丹药品质提升一阶的概率大增。",
            listOf(EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.15)))),

        FateTemplate("先手之魂", Quality.TRUE, FateCategory.COMBAT,
            "永远快人一步,速度大幅提升,首回合伤害增加。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "speed", "modType" to "percent", "value" to 0.20)),
                EffectConfig(EffectType.BONUS_DAMAGE, EffectTrigger.ON_BATTLE_START, mapOf("bonus" to 0.10)))),

        // ========== 地 (Earth) ×7 ==========
        FateTemplate("山河命主", Quality.EARTH, FateCategory.RESOURCE,
            "能聚宗门气运,经营与周常收益提升。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.15)))),

        FateTemplate("聚宝灵体", Quality.EARTH, FateCategory.RESOURCE,
            "天生聚宝,灵石获取+15%,坊市折扣。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.15)))),

        FateTemplate("炼器宗师", Quality.EARTH, FateCategory.RESOURCE,
            "炼器天赋登峰造极,法器材质提升。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.12)))),

        FateTemplate("龙族血脉", Quality.EARTH, FateCategory.SPECIAL,
            "体内流淌龙族之血,寿元和灵力双重增长。",
            listOf(
                EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_STAT_CALC, mapOf("years" to 150)),
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.10)))),

        FateTemplate("凤凰涅槃", Quality.EARTH, FateCategory.SPECIAL,
            "不死鸟的祝福,每次境界突破后获得一次战斗复活机会。",
            listOf(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.12)))),

        FateTemplate("天授道体", Quality.EARTH, FateCategory.CULTIVATION,
            "天道垂青之体,修炼速度+20%但体质偏弱。",
            listOf(
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.20)),
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "percent", "value" to -0.10)))),

        FateTemplate("苦修者", Quality.EARTH, FateCategory.CULTIVATION,
            "以苦修磨砺道心,闭关收益+25%但灵力回复-10%。",
            listOf(
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.25)),
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to -0.10)))),

        // ========== 天 (Heaven) ×4 ==========
        FateTemplate("星辰道体", Quality.HEAVEN, FateCategory.CULTIVATION,
            "体内自成星图,修炼、悟性、战力均衡成长。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.18)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.10)))),

        FateTemplate("九世轮回", Quality.HEAVEN, FateCategory.SPECIAL,
            "九世修行记忆,转世保留50%修为,所有属性微增。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "all", "modType" to "percent", "value" to 0.08)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.10)))),

        FateTemplate("天煞孤星", Quality.HEAVEN, FateCategory.SPECIAL,
            "孤煞之命,独自战斗时战力+25%,但有代价。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.25)),
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "wisdom", "modType" to "percent", "value" to -0.10)))),

        FateTemplate("万法归宗", Quality.HEAVEN, FateCategory.CULTIVATION,
            "万法归宗之体,修炼速度和突破概率双增。",
            listOf(
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.15)),
                EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, EffectTrigger.ON_BREAKTHROUGH_CHECK, mapOf("bonusRate" to 0.10)))),

        // ========== 诅咒天赋 (Curses) ×5 ==========
        FateTemplate("短命相", Quality.MYSTIC, FateCategory.CURSE,
            "天生短命,但修炼速度+30%以与天争命。",
            listOf(
                EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_STAT_CALC, mapOf("years" to -50)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.30)))),

        FateTemplate("衰灵体", Quality.MYSTIC, FateCategory.CURSE,
            "灵力天生稀薄,但体魄异常强健。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "spirit", "modType" to "percent", "value" to -0.20)),
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.30)))),

        FateTemplate("天妒之体", Quality.MYSTIC, FateCategory.CURSE,
            "才华遭天妒,修炼快但易招劫难。",
            listOf(
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.20)),
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "willpower", "modType" to "percent", "value" to -0.15)))),

        FateTemplate("残魂之体", Quality.MYSTIC, FateCategory.CURSE,
            "灵魂残缺,但战斗中死亡时可复活一次。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "vitality", "modType" to "percent", "value" to -0.15)),
                EffectConfig(EffectType.BONUS_DAMAGE, EffectTrigger.ON_KILL, mapOf("bonus" to 0.20)))),

        FateTemplate("厄运缠身", Quality.COMMON, FateCategory.CURSE,
            "天生厄运,但危机中往往有意外收获。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC, mapOf("stat" to "willpower", "modType" to "percent", "value" to -0.10)),
                EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, EffectTrigger.ON_RETREAT, mapOf("bonus" to 0.15)))),
    )

    /**
     * Returns the catalogue itself in declaration order, typed as read-only; callers see the same
     * 39 entries that the random draws index into.
     */
    fun getFates(): List<FateTemplate> = fates

    /**
     * rng is expected to return values in [0, 1), as Math.random does; passing a fixed or scripted
     * function makes the draw reproducible. Each template in the pool has equal weight whatever
     * its quality.
     */
    fun randomFate(quality: Quality? = null, rng: () -> Double = { Math.random() }): FateTemplate {
        // With a quality given, only templates of that tier are candidates, for example the 4
        // HEAVEN entries; a null quality means all 39.
        val pool = if (quality != null) fates.filter { it.quality == quality } else fates
        // A quality that no template carries would leave an empty pool, and indexing that would
        // throw, so the draw falls back to the whole catalogue instead of failing.
        val filtered = if (pool.isEmpty()) fates else pool
        // The rng value is scaled to the pool size and truncated. For the 6 COMMON templates, 0.5
        // gives 3.0, which becomes index 3. An out-of-range rng value is clamped instead of
        // throwing: 1.0 gives 6, which is clamped to 5, and a negative value is clamped to 0. NaN
        // converts to 0 under Kotlin's toInt.
        val index = (rng() * filtered.size).toInt().coerceIn(0, filtered.size - 1)
        return filtered[index]
    }

    /** 随机抽取 count 个天赋（优先不重复，已抽完时从完整池中抽取） */
    fun randomFates(count: Int, rng: () -> Double = { Math.random() }): List<FateTemplate> {
        // Collects picks in draw order; it is also the exclusion set for later picks, so it must
        // be filled before the next iteration filters.
        val result = mutableListOf<FateTemplate>()
        // A zero or negative count runs no iterations and returns an empty list rather than
        // throwing. Quality is never considered here, so curses can be drawn like any other
        // template.
        repeat(count.coerceAtLeast(0)) {
            // The filter rescans the whole catalogue against everything drawn so far, so each pick
            // excludes all earlier ones and the cost grows with count times catalogue size.
            val available = fates.filter { it !in result }
            // Once all 39 templates have been drawn, available is empty on every later iteration,
            // and those picks come from the full catalogue and may repeat. For example, a count of
            // 40 yields all 39 templates once plus one repeat.
            val filtered = available.ifEmpty { fates }
            // The same scaling and clamping as in randomFate, applied to the shrinking pool. With
            // 3 templates already drawn the pool has 36, so an rng value of 0.25 gives 9.0, which
            // becomes index 9 of the remaining entries.
            val index = (rng() * filtered.size).toInt().coerceIn(0, filtered.size - 1)
            result.add(filtered[index])
        }
        // The list size always equals count clamped at zero, and the first min(count, 39) entries
        // are pairwise distinct.
        return result
    }
}
