/*
 * Handles spirit beasts. It sums passive bonuses from captured beasts, generates wild beasts and
 * rates capture odds, turns a beast into a battle unit with scaled skills, and runs feeding and
 * evolution. It also keeps the discovered-species set and the per-day capture and feed counters in
 * SharedPreferences. Feeding and evolution both go through levelUpBeast, which moves to the next
 * RealmStage first and reaches the next RealmType only after the last stage. Methods that change a
 * beast return copy() results and leave the input untouched. The record functions do not check the
 * daily limits; only the matching can…Today functions compare against them.
 */
package com.bravalin.insaitjoyball.zhutian.engine.beast

import android.content.SharedPreferences
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BasicAttack
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit as BattleUnit
import com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData
import kotlin.random.Random

/**
 * 灵兽引擎 — 捕获/培养/进阶/被动加成/战斗属性/每日限制
 */
object SpiritBeastEngine {

    /**
     * canCaptureToday compares against this limit, so once ten captures are recorded under today's
     * date key it returns false.
     */
    const val MAX_DAILY_CAPTURES = 10
    /**
     * canFeedToday compares against this limit, so the sixth feed on the same date is refused.
     */
    const val MAX_DAILY_FEEDS = 5

    // 五行相生
    private val shengPairs = listOf(Pair(ElementType.METAL, ElementType.WATER),
        Pair(ElementType.WATER, ElementType.WOOD),
        Pair(ElementType.WOOD, ElementType.FIRE),
        Pair(ElementType.FIRE, ElementType.EARTH),
        Pair(ElementType.EARTH, ElementType.METAL))

    // 五行相克
    private val kePairs = listOf(Pair(ElementType.METAL, ElementType.WOOD),
        Pair(ElementType.WOOD, ElementType.EARTH),
        Pair(ElementType.EARTH, ElementType.WATER),
        Pair(ElementType.WATER, ElementType.FIRE),
        Pair(ElementType.FIRE, ElementType.METAL))

    // ══════════════════════════════════════════
    //  被动加成计算
    // ══════════════════════════════════════════

    /**
     * 计算所有已捕获灵兽提供的被动加成 + 羁绊加成
     * 含亲密度、心情乘数与装备加成
     */
    fun calculatePassiveBonus(
        beasts: List<SpiritBeast>,
        extendedDataMap: Map<String, BeastExtendedData>
    ): BeastPassiveBonus {
        // These are accumulators for the eight bonus channels, all starting at zero. The Double
        // ones are rates, so 0.05 means 5%, and the Int ones are flat points. An empty list, or
        // one with no captured beasts, leaves them at zero.
        var trainingSpeed = 0.0
        var spiritStoneYield = 0.0
        var attackBonus = 0
        var defenseBonus = 0
        var hpRegen = 0
        var breakthroughRate = 0.0
        var dropRate = 0.0
        var caveYield = 0.0

        // Wild beasts in the list add nothing here. They are also filtered out of the bond checks
        // further down.
        for (beast in beasts) {
            if (!beast.isCaptured) continue
            // Loyalty is read as a percentage. Loyalty 100 gives a factor of 1.0, and loyalty 0
            // zeroes this beast's species bonuses, though its equipment still adds.
            val loyaltyFactor = beast.loyalty / 100.0
            // This adds 0.1 per stage ordinal and 0.05 per realm order. For example, stage ordinal
            // 2 in realm order 3 gives 1.0 + 0.2 + 0.15 = 1.35.
            val realmBonus = 1.0 + beast.realmStage.ordinal * 0.1 + beast.realm.order * 0.05
            // A beast with no entry in the map gets a freshly built BeastExtendedData. Its
            // intimacy, mood and equipment then come from that type's defaults.
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            // Thresholds are tested from the highest down and the first match wins. Intimacy 85
            // gives 1.3, 20 gives 1.05, and anything below 20 stays 1.0.
            val intimacyMood = when {
                extData.intimacy >= 100 -> 1.5
                extData.intimacy >= 80 -> 1.3
                extData.intimacy >= 50 -> 1.15
                extData.intimacy >= 20 -> 1.05
                else -> 1.0
            }
            // The mood's combatModifier multiplies in like the other factors. A modifier below 1
            // therefore weakens every species bonus this beast grants.
            val moodMod = extData.mood.combatModifier
            // The four factors multiply together. Loyalty 80, realm bonus 1.35, intimacy 1.15 and
            // a mood modifier of 1.0 give 0.8 × 1.35 × 1.15 ≈ 1.242.
            val baseStrength = loyaltyFactor * realmBonus * intimacyMood * moodMod

            // Each species adds fixed multiples of baseStrength to its channels. Flat stats are
            // truncated with toInt() per beast, so a product below 1 adds nothing. With
            // baseStrength 1.242 a TIGER adds (12.42).toInt() = 12 attack and 0.0248 breakthrough.
            when (beast.species) {
                SpiritBeastSpecies.FOX -> { trainingSpeed += baseStrength * 0.05; breakthroughRate += baseStrength * 0.03 }
                SpiritBeastSpecies.TURTLE -> { defenseBonus += (baseStrength * 5).toInt(); hpRegen += (baseStrength * 3).toInt() }
                SpiritBeastSpecies.CROW -> { attackBonus += (baseStrength * 5).toInt(); dropRate += baseStrength * 0.03 }
                SpiritBeastSpecies.PHOENIX -> { trainingSpeed += baseStrength * 0.08; spiritStoneYield += baseStrength * 0.05 }
                SpiritBeastSpecies.ROC -> { attackBonus += (baseStrength * 3).toInt(); dropRate += baseStrength * 0.05 }
                SpiritBeastSpecies.WHALE -> { spiritStoneYield += baseStrength * 0.08; caveYield += baseStrength * 0.05 }
                SpiritBeastSpecies.DRAGON -> { attackBonus += (baseStrength * 8).toInt(); defenseBonus += (baseStrength * 5).toInt(); trainingSpeed += baseStrength * 0.03; breakthroughRate += baseStrength * 0.02 }
                SpiritBeastSpecies.TIGER -> { attackBonus += (baseStrength * 10).toInt(); breakthroughRate += baseStrength * 0.02 }
                SpiritBeastSpecies.SNAKE -> { attackBonus += (baseStrength * 4).toInt(); dropRate += baseStrength * 0.04 }
                SpiritBeastSpecies.DEER -> { trainingSpeed += baseStrength * 0.06; hpRegen += (baseStrength * 5).toInt() }
                SpiritBeastSpecies.CRANE -> { trainingSpeed += baseStrength * 0.04; breakthroughRate += baseStrength * 0.04 }
                SpiritBeastSpecies.CARP -> { trainingSpeed += baseStrength * 0.02; spiritStoneYield += baseStrength * 0.02; dropRate += baseStrength * 0.02; caveYield += baseStrength * 0.02 }
                SpiritBeastSpecies.BUTTERFLY -> { trainingSpeed += baseStrength * 0.03; attackBonus += (baseStrength * 2).toInt() }
                SpiritBeastSpecies.RABBIT -> { trainingSpeed += baseStrength * 0.04; hpRegen += (baseStrength * 4).toInt() }
                SpiritBeastSpecies.OWL -> { attackBonus += (baseStrength * 4).toInt(); defenseBonus += (baseStrength * 2).toInt() }
                SpiritBeastSpecies.LION -> { attackBonus += (baseStrength * 5).toInt(); defenseBonus += (baseStrength * 3).toInt() }
                SpiritBeastSpecies.PEACOCK -> { dropRate += baseStrength * 0.05; attackBonus += (baseStrength * 3).toInt() }
                SpiritBeastSpecies.WOLF -> { attackBonus += (baseStrength * 6).toInt(); dropRate += baseStrength * 0.04 }
                SpiritBeastSpecies.QILIN -> { trainingSpeed += baseStrength * 0.06; breakthroughRate += baseStrength * 0.04; attackBonus += (baseStrength * 4).toInt() }
                SpiritBeastSpecies.SWAN -> { defenseBonus += (baseStrength * 5).toInt(); attackBonus += (baseStrength * 3).toInt() }
                // Two separately truncated terms go into attack. With baseStrength 1.242 this adds
                // 9 + 3 = 12.
                SpiritBeastSpecies.GRIFFIN -> { attackBonus += (baseStrength * 8).toInt() + (baseStrength * 3).toInt() }
                SpiritBeastSpecies.SERPENT -> { attackBonus += (baseStrength * 7).toInt(); dropRate += baseStrength * 0.05 }
                SpiritBeastSpecies.CHEETAH -> { attackBonus += (baseStrength * 5).toInt(); defenseBonus += (baseStrength * 4).toInt() }
                SpiritBeastSpecies.UNICORN -> { trainingSpeed += baseStrength * 0.07; breakthroughRate += baseStrength * 0.05; hpRegen += (baseStrength * 5).toInt() }
                SpiritBeastSpecies.BASILISK -> { attackBonus += (baseStrength * 9).toInt(); defenseBonus += (baseStrength * 6).toInt() }
                SpiritBeastSpecies.ANCIENT_DRAGON -> { attackBonus += (baseStrength*10).toInt(); defenseBonus += (baseStrength*8).toInt(); trainingSpeed += baseStrength*0.05 }
                SpiritBeastSpecies.THUNDER_BEAST -> { attackBonus += (baseStrength*9).toInt(); breakthroughRate += baseStrength*0.04 }
                SpiritBeastSpecies.CELESTIAL -> { attackBonus += (baseStrength*8).toInt(); defenseBonus += (baseStrength*7).toInt(); trainingSpeed += baseStrength*0.06 }
                SpiritBeastSpecies.DIVINE_BEAST -> { trainingSpeed += baseStrength*0.08; spiritStoneYield += baseStrength*0.06; breakthroughRate += baseStrength*0.06; attackBonus += (baseStrength*6).toInt() }
                SpiritBeastSpecies.PRIMORDIAL_DRAGON -> { attackBonus += (baseStrength*12).toInt(); defenseBonus += (baseStrength*10).toInt(); trainingSpeed += baseStrength*0.1; spiritStoneYield += baseStrength*0.08; breakthroughRate += baseStrength*0.08 }
            }

            // 装备加成
            for ((_, equip) in extData.equipment) {
                // Equipment adds its raw attack and defense, unscaled by loyalty, realm or mood.
                // It adds one tenth of hpBonus to hpRegen using integer division, so hpBonus 25
                // adds 2.
                attackBonus += equip.attackBonus
                defenseBonus += equip.defenseBonus
                hpRegen += equip.hpBonus / 10
            }
        }

        // 羁绊加成
        val captured = beasts.filter { it.isCaptured }
        // Bonds depend only on which species are present. Several captured beasts of one species
        // count once.
        val speciesSet = captured.map { it.species }.toSet()
        // 狐狸+灵鹿: 修炼+3%
        if (speciesSet.contains(SpiritBeastSpecies.FOX) && speciesSet.contains(SpiritBeastSpecies.DEER)) {
            // Bond bonuses are flat additions made once each, independent of loyalty, realm or how
            // many of the pair are owned.
            trainingSpeed += 0.03
        }
        // 青龙+白虎: 攻击+10
        if (speciesSet.contains(SpiritBeastSpecies.DRAGON) && speciesSet.contains(SpiritBeastSpecies.TIGER)) {
            attackBonus += 10
        }
        // 朱雀+玄乌: 掉落+5%
        if (speciesSet.contains(SpiritBeastSpecies.PHOENIX) && speciesSet.contains(SpiritBeastSpecies.CROW)) {
            dropRate += 0.05
        }
        // 玄武+螣蛇: 突破+3%
        if (speciesSet.contains(SpiritBeastSpecies.TURTLE) && speciesSet.contains(SpiritBeastSpecies.SNAKE)) {
            breakthroughRate += 0.03
        }
        // 灵兽五行相生
        val elements = captured.map { it.element }.distinct()
        // This counts how many shengPairs have both elements among the captured beasts. With
        // METAL, WATER, WOOD and FIRE present, METAL→WATER, WATER→WOOD and WOOD→FIRE match, giving
        // 3.
        val shengCount = shengPairs.count { (from, to) -> from in elements && to in elements }
        // Three or more matching pairs grant +5% training and +3% spirit stone yield, added once
        // however many pairs match.
        if (shengCount >= 3) {
            trainingSpeed += 0.05; spiritStoneYield += 0.03
        }

        // Only channels above zero are listed. Rates are printed as whole percentages, so 0.0748
        // prints as 7. Each entry ends in a space that trim() removes, and if no channel is
        // positive the fallback text is returned instead.
        val summary = buildString {
            if (trainingSpeed > 0) append("修炼速度+${String.format("%.0f", trainingSpeed * 100)}% ")
            if (spiritStoneYield > 0) append("灵石产出+${String.format("%.0f", spiritStoneYield * 100)}% ")
            if (attackBonus > 0) append("攻击+$attackBonus ")
            if (defenseBonus > 0) append("防御+$defenseBonus ")
            if (hpRegen > 0) append("气血恢复+$hpRegen/时 ")
            if (breakthroughRate > 0) append("突破概率+${String.format("%.0f", breakthroughRate * 100)}% ")
            if (dropRate > 0) append("掉落+${String.format("%.0f", dropRate * 100)}% ")
            if (caveYield > 0) append("洞府产出+${String.format("%.0f", caveYield * 100)}% ")
        }.trim().ifEmpty { "暂无加成" }

        // Local names map onto differently named fields: trainingSpeed goes to
        // cultivationExpBonus, dropRate to lootBonus, and caveYield to caveProductionBonus.
        return BeastPassiveBonus(
            cultivationExpBonus = trainingSpeed,
            spiritStoneBonus = spiritStoneYield,
            combatAtkBonus = attackBonus,
            combatDefBonus = defenseBonus,
            hpRegenBonus = hpRegen,
            breakthroughBonus = breakthroughRate,
            lootBonus = dropRate,
            caveProductionBonus = caveYield,
            description = summary
        )
    }

    // ══════════════════════════════════════════
    //  灵兽生成与捕获
    // ══════════════════════════════════════════

    fun generateWildBeast(playerRealm: RealmType): SpiritBeast {
        // Templates within one realm order of the player on either side qualify. A player at order
        // 3 accepts templates of order 2, 3 and 4.
        val candidates = SpiritBeastPool.allBeasts.filter { it.realm.order <= playerRealm.order + 1 && it.realm.order >= playerRealm.order - 1 }
        // If nothing falls in that window, the whole pool is drawn from instead. random() throws
        // only if allBeasts itself is empty.
        val beast = (candidates.ifEmpty { SpiritBeastPool.allBeasts }).random()
        // A positive difference means the drawn template sits below the player's realm.
        val realmDiff = playerRealm.order - beast.realm.order
        val scaledRealm = when {
            // A lower template is raised by at most one realm order, using the result as an index
            // into RealmType.entries. If that index is out of range, getOrNull yields null and the
            // template's realm is kept.
            realmDiff > 0 -> RealmType.entries.getOrNull(beast.realm.order + realmDiff.coerceAtMost(1)) ?: beast.realm
            else -> beast.realm
        }
        // Stats gain 30% only when the realm was actually raised. For example, hp 200 becomes 260
        // and attack 45 becomes (58.5).toInt() = 58.
        val scale = if (scaledRealm.order > beast.realm.order) 1.3 else 1.0
        // The id combines the current millisecond time with a random number below 1000. isCaptured
        // is set to false whatever the template holds.
        return beast.copy(
            id = "beast_${System.currentTimeMillis()}_${Random.nextInt(1000)}",
            realm = scaledRealm,
            hp = (beast.hp * scale).toInt(),
            attack = (beast.attack * scale).toInt(),
            defense = (beast.defense * scale).toInt(),
            speed = (beast.speed * scale).toInt(),
            isCaptured = false,
        )
    }

    /**
     * The chance starts at 35%. It gains 15% when the player's realm order is strictly higher,
     * adds the destiny bonus, and loses 4% per captureDifficulty point, then is clamped to
     * 0.1..0.85. With a higher realm and difficulty 5 it is 0.35 + 0.15 − 0.2 = 0.30, while
     * difficulty 15 gives −0.1 and clamps to 0.1.
     */
    fun calculateCaptureChance(beast: SpiritBeast, playerRealm: RealmType, playerDestinyBonus: Double = 0.0): Double {
        val realmBonus = if (playerRealm.order > beast.realm.order) 0.15 else 0.0
        val difficultyPenalty = beast.captureDifficulty * 0.04
        return (0.35 + realmBonus + playerDestinyBonus - difficultyPenalty).coerceIn(0.1, 0.85)
    }

    // ══════════════════════════════════════════
    //  技能池
    // ══════════════════════════════════════════

    fun getBeastSkills(species: SpiritBeastSpecies): List<BeastSkill> =
        beastSkillPool[species.name] ?: emptyList()

    /**
     * 将灵兽转换为战斗单位，属性与技能伤害随忠诚度和境界缩放
     */
    fun createBattleUnit(beast: SpiritBeast): BattleUnit {
        // Loyalty scales every combat number. At loyalty 0, attack is lifted to 1 while defense
        // and speed become 0.
        val loyaltyFactor = beast.loyalty / 100.0
        // These are the same formulas as calculateBeastCombatStats, except that attack here has a
        // floor of 1. That keeps the basic attack's baseDamage at 1 or more.
        val attack = (beast.attack * loyaltyFactor).toInt().coerceAtLeast(1)
        val defense = (beast.defense * loyaltyFactor * 0.5).toInt()
        val speed = (beast.speed * loyaltyFactor * 0.3).toInt()
        // From the numbers above: vitality 16, spirit 10, willpower 5, damageReduction 0.2,
        // dodgeRate 0.045, critRate 0.1. Reduction is capped at 0.8 and dodge at 0.3.
        val attributes = Attributes(
            vitality = attack / 3,
            spirit = attack / 5,
            speed = speed,
            willpower = defense / 4,
            critRate = loyaltyFactor * 0.1 + 0.05,
            critDamage = 1.5,
            damageReduction = (defense / 100.0).coerceAtMost(0.8),
            hitRate = 0.9,
            dodgeRate = (speed / 200.0).coerceAtMost(0.3),
        )
        // The unit id is the beast id prefixed with beast_. The fourth argument is 50 plus 20 per
        // realm order, so it is 110 at order 3.
        val unit = BattleUnit(
            "beast_${beast.id}",
            beast.name,
            beast.hp,
            beast.realm.order * 20 + 50,
            attributes
        )
        // The basic attack is added before the species skills. It uses the loyalty-scaled attack
        // as baseDamage and the beast element's label.
        unit.abilities.addAbility(
            BasicAttack(
                "beast_basic_${beast.id}",
                "${beast.name}攻击",
                element = beast.element.label,
                baseDamage = attack,
            )
        )
        // Each pooled skill is copied with damage × (1 + 0.3 × realm order) × loyalty factor,
        // truncated and floored at 1. TIGER's 60-damage skill at realm order 2 and loyalty 80
        // gives 60 × 1.6 × 0.8 = 76.8, which becomes 76. Pool entries with 0 damage come out as 1.
        for (skill in getBeastSkills(beast.species)) {
            val scaled = skill.copy(
                baseDamage = (skill.baseDamage * (beast.realm.order * 0.3 + 1.0) * loyaltyFactor).toInt().coerceAtLeast(1)
            )
            // Only the scaled copy is converted and added. The entries in beastSkillPool keep
            // their listed damage.
            unit.abilities.addAbility(scaled.toAbility())
        }
        return unit
    }

    // ══════════════════════════════════════════
    //  成长系统 — 等级和经验
    // ══════════════════════════════════════════

    /** 升级所需经验公式 */
    fun getExpToLevelUp(beast: SpiritBeast): Int =
        800 + beast.realm.order * 400 + beast.realmStage.ordinal * 200

    // ══════════════════════════════════════════
    //  培养系统 — 喂养/进阶
    // ══════════════════════════════════════════

    /**
     * 消耗灵石喂养灵兽，提升忠诚度和经验；灵石不足时返回 null 与提示
     */
    fun feedBeast(beast: SpiritBeast, materialQuality: Int, playerSpiritStones: Long): Pair<SpiritBeast?, String> {
        // The cost check comes first, so a short balance returns null with a message and changes
        // nothing. This function only compares against the balance; it deducts nothing.
        val cost = getFeedCost(beast)
        if (playerSpiritStones < cost) {
            return Pair(null, "灵石不足，喂养需要${cost}灵石")
        }
        // The gain is 3 plus half the quality, truncated and capped at 15. Quality 5 gives
        // (5.5).toInt() = 5, and quality 24 or more reaches the cap.
        val loyaltyGain = (3 + materialQuality * 0.5).toInt().coerceAtMost(15)
        // Experience here is not capped. Quality 5 adds 30 + 40 = 70.
        val newExp = beast.experience + 30 + materialQuality * 8
        // Loyalty is clamped at 100 after the gain is added.
        val updated = beast.copy(loyalty = (beast.loyalty + loyaltyGain).coerceAtMost(100), experience = newExp)
        // The check uses the realm-based requirement, but never less than the 1000 that
        // levelUpBeast needs.
        return if (newExp >= maxOf(1000, getExpToLevelUp(beast))) {
            // On success, levelUpBeast resets experience to 0, so any surplus past the threshold
            // is dropped. Here it returns null only when the beast already sits at the last stage
            // of the last realm.
            val leveled = levelUpBeast(updated)
            if (leveled != null) {
                Pair(leveled, "灵兽喂养并成功进阶！")
            } else {
                // At the top of the ladder the beast keeps its raised loyalty and its accumulated
                // experience.
                Pair(updated, "灵兽喂养成功，但已达上限")
            }
        } else {
            Pair(updated, "灵兽喂养成功")
        }
    }

    /**
     * 喂养灵兽，提升忠诚度和经验
     */
    fun feedBeast(beast: SpiritBeast, materialQuality: Int): SpiritBeast {
        // This overload takes no stones and grants larger gains: loyalty rises by 5 plus quality,
        // and experience by 50 plus 10 × quality.
        val loyaltyGain = 5 + materialQuality
        // Experience is capped at 1000, the same fixed value levelUpBeast checks, so
        // getExpToLevelUp plays no part here. Experience 960 fed at quality 0 reaches 1000 and
        // triggers the step up.
        var newExp = (beast.experience + 50 + materialQuality * 10).coerceAtMost(1000)
        val newLoyalty = (beast.loyalty + loyaltyGain).coerceAtMost(100)
        var updated = beast.copy(loyalty = newLoyalty, experience = newExp)
        // 经验满时自动升级
        if (newExp >= 1000) {
            val leveled = levelUpBeast(updated)
            // When levelUpBeast returns null, the beast stays at 1000 experience, and each later
            // feed here tries the step up again.
            if (leveled != null) updated = leveled
        }
        return updated
    }

    /**
     * Moves one step. It goes to the next RealmStage while one exists, and otherwise to the first
     * stage of the next RealmType. It requires at least 1000 experience regardless of
     * getExpToLevelUp.
     */
    fun levelUpBeast(beast: SpiritBeast): SpiritBeast? {
        if (beast.experience < 1000) return null
        val stages = RealmStage.entries
        val currentIdx = stages.indexOf(beast.realmStage)
        if (currentIdx < stages.size - 1) {
            // A stage step multiplies hp by 1.15, attack and defense by 1.12, and speed by 1.1,
            // truncating each. For example, attack 100 becomes 112.
            val newStage = stages[currentIdx + 1]
            return beast.copy(
                realmStage = newStage,
                hp = (beast.hp * 1.15).toInt(),
                attack = (beast.attack * 1.12).toInt(),
                defense = (beast.defense * 1.12).toInt(),
                speed = (beast.speed * 1.1).toInt(),
                experience = 0,
            )
        }
        val levels = RealmType.entries
        val currentRealmIdx = levels.indexOf(beast.realm)
        // Entering a new realm uses larger multipliers and resets the stage to EARLY. Attack 112
        // becomes (134.4).toInt() = 134.
        if (currentRealmIdx < levels.size - 1) {
            return beast.copy(
                realm = levels[currentRealmIdx + 1],
                realmStage = RealmStage.EARLY,
                hp = (beast.hp * 1.25).toInt(),
                attack = (beast.attack * 1.2).toInt(),
                defense = (beast.defense * 1.2).toInt(),
                speed = (beast.speed * 1.15).toInt(),
                experience = 0,
            )
        }
        // This is reached only from the last stage of the last realm. Callers in this object treat
        // null as the ceiling.
        return null
    }

    // ══════════════════════════════════════════
    //  战斗辅助
    // ══════════════════════════════════════════

    fun calculateBeastCombatStats(beast: SpiritBeast): Triple<Int, Int, Int> {
        // These are the loyalty-scaled attack, halved defense and 30% speed, without the floor of
        // 1 that createBattleUnit puts on attack. Loyalty 50 and attack 41 give 20 attack.
        val loyaltyBonus = beast.loyalty / 100.0
        return Triple(
            (beast.attack * loyaltyBonus).toInt(),
            (beast.defense * loyaltyBonus * 0.5).toInt(),
            (beast.speed * loyaltyBonus * 0.3).toInt()
        )
    }

    /**
     * This is all integer arithmetic, with attack × loyalty computed before dividing by 100.
     * Attack 41 at loyalty 50 gives 2050 / 100 = 20.
     */
    fun calculateBeastAutoAttackDamage(beast: SpiritBeast): Int =
        (beast.attack * beast.loyalty / 100)

    /**
     * The return is 50, plus 100 per realm order, plus twice the loyalty. Realm order 2 with
     * loyalty 80 gives 50 + 200 + 160 = 410.
     */
    fun releaseBeast(beast: SpiritBeast): Int {
        val baseYield = 50 + beast.realm.order * 100
        return baseYield + beast.loyalty * 2
    }

    /**
     * Checked from the highest realm down: DA_CHENG and above allow 5, YUAN_YING and above allow
     * 4, and lower realms allow 3.
     */
    fun maxCapturedBeasts(playerRealm: RealmType): Int = when {
        playerRealm.order >= RealmType.DA_CHENG.order -> 5
        playerRealm.order >= RealmType.YUAN_YING.order -> 4
        else -> 3
    }

    /**
     * 判断敌人是否为灵兽类型
     */
    fun isBeastTypeEnemy(enemyTemplateId: String): Boolean {
        // A template id containing any of these substrings, ignoring case, counts as a non-beast.
        // An id with "Guard" in it matches. Every id matching none of them is treated as a beast.
        val humanPatterns = listOf("cultivator", "walker", "guardian", "guard", "envoy",
            "avatar", "lord", "ghost", "flame")
        return humanPatterns.none { enemyTemplateId.contains(it, ignoreCase = true) }
    }

    /**
     * 根据五行属性推断灵兽种类
     */
    fun guessSpeciesByElement(element: ElementType): SpiritBeastSpecies =
        when (element) {
            // The when has no else branch, so as an expression over the enum it must list every
            // ElementType. Adding an entry requires a new case here.
            ElementType.FIRE -> SpiritBeastSpecies.CROW
            ElementType.WATER -> SpiritBeastSpecies.WHALE
            ElementType.WOOD -> SpiritBeastSpecies.DEER
            ElementType.METAL -> SpiritBeastSpecies.TIGER
            ElementType.EARTH -> SpiritBeastSpecies.TURTLE
            ElementType.THUNDER -> SpiritBeastSpecies.ROC
            ElementType.ICE -> SpiritBeastSpecies.PHOENIX
            ElementType.WIND -> SpiritBeastSpecies.CRANE
            ElementType.LIGHT -> SpiritBeastSpecies.QILIN
            ElementType.YIN -> SpiritBeastSpecies.SNAKE
            ElementType.DEMON -> SpiritBeastSpecies.BASILISK
            ElementType.NONE -> SpiritBeastSpecies.FOX
        }

    /**
     * 记录已发现的灵兽种类
     */
    fun discoverSpecies(prefs: SharedPreferences, species: SpiritBeastSpecies) {
        // The discovered species are stored as one JSON string under this key. Each call reads,
        // modifies and writes back the whole set.
        val key = "discovered_species"
        val raw = prefs.getString(key, null)
        // A missing value, a parse failure or a null parse result all start from an empty set. An
        // unreadable stored value is then replaced by a set holding just this species.
        val set: MutableSet<SpiritBeastSpecies> = if (raw != null) {
            try {
                com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<MutableSet<SpiritBeastSpecies>>(
                    raw, object : com.google.gson.reflect.TypeToken<Set<SpiritBeastSpecies>>() {}.type
                ) ?: mutableSetOf()
            } catch (e: Exception) { mutableSetOf() }
        } else { mutableSetOf() }
        // Adding a species that is already present leaves the set as it was, but it is still
        // serialised and written back.
        set.add(species)
        // apply() commits to disk in the background. Reads from the same SharedPreferences
        // instance see the new value at once.
        prefs.edit().putString(key, com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.toJson(set)).apply()
    }

    // ══════════════════════════════════════════
    //  每日限制
    // ══════════════════════════════════════════

    fun getTodayCaptureCount(prefs: SharedPreferences): Int {
        // Counts are keyed by the local calendar date as yyyyMMdd. Each new day reads 0 from an
        // unused key, and earlier days' keys stay in the preferences.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return prefs.getInt("capture_$today", 0)
    }

    /**
     * True while fewer than MAX_DAILY_CAPTURES captures are recorded under today's key.
     */
    fun canCaptureToday(prefs: SharedPreferences): Boolean {
        return getTodayCaptureCount(prefs) < MAX_DAILY_CAPTURES
    }

    fun recordCapture(prefs: SharedPreferences) {
        // This reads today's count and writes that value plus one under a date key it computes
        // itself. It does not check MAX_DAILY_CAPTURES, so repeated calls keep counting past the
        // limit.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        prefs.edit().putInt("capture_$today", getTodayCaptureCount(prefs) + 1).apply()
    }

    /**
     * The HP is a fraction of the maximum and must be strictly below 0.3, so exactly 30% is
     * refused.
     */
    fun canCapture(beastHpPercent: Double): Boolean = beastHpPercent < 0.3

    // ══════════════════════════════════════════
    //  灵兽技能池定义
    // ══════════════════════════════════════════

    private val beastSkillPool: Map<String, List<BeastSkill>> = mapOf(
        "FOX" to listOf(
            BeastSkill("fox_fire", "狐火", "火", 25, "attack", 8, 2, 0.2, "burn"),
            BeastSkill("fox_illusion", "幻影", "风", 15, "control", 12, 3, 0.35, "stun"),
        ),
        "TURTLE" to listOf(
            BeastSkill("turtle_shield", "龟甲护盾", "土", 0, "buff", 10, 3, 1.0, "defend"),
            BeastSkill("turtle_quake", "地裂", "土", 30, "attack", 12, 2, 0.15, "slow"),
        ),
        "CROW" to listOf(
            BeastSkill("crow_breath", "烈焰吐息", "火", 35, "attack", 10, 2, 0.25, "burn"),
            BeastSkill("crow_feather", "火羽", "火", 20, "dot", 8, 3, 0.4, "burn"),
        ),
        "PHOENIX" to listOf(
            BeastSkill("phoenix_freeze", "冰封", "冰", 40, "control", 15, 3, 0.4, "freeze"),
            BeastSkill("phoenix_cry", "凤鸣", "冰", 30, "heal", 18, 4, 1.0, ""),
        ),
        "ROC" to listOf(
            BeastSkill("roc_thunder", "雷击", "雷", 45, "attack", 12, 2, 0.2, "stun"),
            BeastSkill("roc_wing", "风雷翼", "雷", 30, "attack", 15, 3, 0.15, "slow"),
        ),
        "WHALE" to listOf(
            BeastSkill("whale_devour", "虚空吞噬", "无", 50, "attack", 18, 3, 0.2, "stun"),
            BeastSkill("whale_rift", "维度裂缝", "无", 35, "dot", 15, 4, 0.35, "burn"),
        ),
        "DRAGON" to listOf(
            BeastSkill("dragon_breath", "龙息", "水", 55, "attack", 15, 2, 0.25, "slow"),
            BeastSkill("dragon_scale", "龙鳞护甲", "水", 0, "buff", 20, 4, 1.0, "defend"),
        ),
        "TIGER" to listOf(
            BeastSkill("tiger_roar", "虎啸", "金", 60, "attack", 14, 2, 0.3, "stun"),
            BeastSkill("tiger_claw", "金刚爪", "金", 45, "attack", 10, 2, 0.2, "burn"),
        ),
        "SNAKE" to listOf(
            BeastSkill("snake_poison", "毒雾", "木", 25, "dot", 10, 2, 0.45, "burn"),
            BeastSkill("snake_bind", "缠绕", "木", 20, "control", 12, 3, 0.35, "stun"),
        ),
        "DEER" to listOf(
            BeastSkill("deer_heal", "治愈之光", "木", 30, "heal", 12, 3, 1.0, ""),
            BeastSkill("deer_charge", "灵角冲撞", "木", 35, "attack", 10, 2, 0.15, "stun"),
        ),
        "CRANE" to listOf(
            BeastSkill("crane_cry", "鹤鸣", "风", 30, "buff", 10, 3, 1.0, "defend"),
            BeastSkill("crane_blade", "风刃", "风", 35, "attack", 8, 2, 0.2, "slow"),
        ),
        "CARP" to listOf(
            BeastSkill("carp_bubble", "水泡", "水", 20, "attack", 6, 1, 0.1, "slow"),
            BeastSkill("carp_leap", "跃龙门", "水", 40, "attack", 15, 3, 0.25, "stun"),
        ),
        "BUTTERFLY" to listOf(
            BeastSkill("butterfly_powder", "鳞粉迷雾", "风", 20, "control", 8, 2, 0.35, "stun"),
            BeastSkill("butterfly_dance", "灵蝶翩翩", "风", 28, "attack", 10, 2, 0.2, "slow"),
        ),
        "RABBIT" to listOf(
            BeastSkill("rabbit_kick", "玉兔踢月", "无", 22, "attack", 7, 1, 0.1, "stun"),
            BeastSkill("rabbit_heal", "月华治愈", "无", 20, "heal", 12, 3, 1.0, ""),
        ),
        "OWL" to listOf(
            BeastSkill("owl_talon", "利爪撕裂", "风", 55, "attack", 12, 2, 0.2, "burn"),
            BeastSkill("owl_screech", "夜枭长啸", "风", 45, "control", 14, 3, 0.3, "stun"),
        ),
        "LION" to listOf(
            BeastSkill("lion_roar", "狮吼功", "无", 65, "attack", 13, 2, 0.25, "stun"),
            BeastSkill("lion_pounce", "百兽之王", "无", 50, "buff", 18, 4, 1.0, "defend"),
        ),
        "PEACOCK" to listOf(
            BeastSkill("peacock_feather", "百眼翎羽", "光", 80, "attack", 15, 2, 0.2, "slow"),
            BeastSkill("peacock_display", "孔雀开屏", "光", 65, "control", 18, 3, 0.4, "stun"),
        ),
        "WOLF" to listOf(
            BeastSkill("wolf_howl", "银狼嚎月", "无", 90, "attack", 14, 2, 0.2, "stun"),
            BeastSkill("wolf_fang", "银月獠牙", "无", 75, "dot", 12, 3, 0.4, "burn"),
        ),
        "QILIN" to listOf(
            BeastSkill("qilin_hoof", "麒麟踏云", "光", 115, "attack", 18, 2, 0.25, "stun"),
            BeastSkill("qilin_aura", "祥瑞圣光", "光", 90, "heal", 22, 4, 1.0, ""),
        ),
        "SWAN" to listOf(
            BeastSkill("swan_wing", "天鹅振翅", "冰", 110, "attack", 17, 2, 0.2, "freeze"),
            BeastSkill("swan_song", "天鹅绝唱", "冰", 95, "control", 20, 3, 0.35, "freeze"),
        ),
        "GRIFFIN" to listOf(
            BeastSkill("griffin_dive", "金翅俯冲", "雷", 150, "attack", 22, 2, 0.2, "stun"),
            BeastSkill("griffin_storm", "疾风雷羽", "雷", 130, "dot", 20, 3, 0.35, "burn"),
        ),
        "SERPENT" to listOf(
            BeastSkill("serpent_bite", "蛟龙噬魂", "水", 190, "dot", 25, 3, 0.45, "burn"),
            BeastSkill("serpent_coil", "蛟龙盘身", "水", 165, "control", 28, 4, 0.3, "stun"),
        ),
        "CHEETAH" to listOf(
            BeastSkill("cheetah_slash", "玄豹绝影", "无", 195, "attack", 23, 2, 0.2, "slow"),
            BeastSkill("cheetah_frenzy", "狂怒连击", "无", 160, "buff", 26, 4, 1.0, "defend"),
        ),
        "UNICORN" to listOf(
            BeastSkill("unicorn_pierce", "独角破魔", "光", 240, "attack", 28, 3, 0.2, "stun"),
            BeastSkill("unicorn_blessing", "圣光祝福", "光", 180, "heal", 30, 4, 1.0, ""),
        ),
        "BASILISK" to listOf(
            BeastSkill("basilisk_heads", "九头乱噬", "阴", 260, "attack", 30, 3, 0.25, "burn"),
            BeastSkill("basilisk_toxin", "九头蛇毒", "阴", 220, "dot", 26, 4, 0.5, "burn"),
        ),
        "ANCIENT_DRAGON" to listOf(
            BeastSkill("adragon_breath","古龙焚天息","火",300,"attack",32,3,0.3,"burn"),
            BeastSkill("adragon_might","古龙威压","火",260,"control",35,4,0.35,"stun")),
        "THUNDER_BEAST" to listOf(
            BeastSkill("thunder_bolt","万钧雷霆","雷",310,"attack",33,3,0.2,"stun"),
            BeastSkill("thunder_surge","雷霆之躯","雷",270,"dot",30,4,0.4,"burn")),
        "CELESTIAL" to listOf(
            BeastSkill("celestial_kick","天马踏星","光",350,"attack",35,3,0.2,"stun"),
            BeastSkill("celestial_charge","天界冲锋","光",310,"buff",38,4,1.0,"defend")),
        "DIVINE_BEAST" to listOf(
            BeastSkill("baize_wisdom","白泽神识","光",360,"control",40,4,0.4,"stun"),
            BeastSkill("baize_divine","神兽庇护","光",280,"heal",42,5,1.0,"")),
        "PRIMORDIAL_DRAGON" to listOf(
            BeastSkill("pdragon_claw","祖龙天裂爪","无",400,"attack",45,3,0.3,"burn"),
            BeastSkill("pdragon_roar","原始龙吟","无",380,"control",48,5,0.45,"stun"),
            BeastSkill("pdragon_origin","混沌本源","无",350,"dot",42,4,0.5,"burn")),
    )

    // ══════════════════════════════════════════
    //  进阶系统
    // ══════════════════════════════════════════

    data class BeastEvolutionCost(
        val spiritStones: Int,
        val materialQuality: Quality,
        val materialCount: Int,
        val requires100Pct: Boolean,
    )

    /**
     * Stones cost 100 plus 200 per realm order, and materials number 2 plus the order. Realm order
     * 3 needs 700 stones and 5 materials.
     */
    fun getEvolutionCost(beast: SpiritBeast): BeastEvolutionCost {
        val baseStones = 100 + beast.realm.order * 200
        // The highest matching threshold wins. A realm at or past HE_TI needs HEAVEN materials,
        // and anything below ZHU_JI needs COMMON.
        val matQuality = when {
            beast.realm.order >= RealmType.HE_TI.order -> Quality.HEAVEN
            beast.realm.order >= RealmType.HUA_SHEN.order -> Quality.EARTH
            beast.realm.order >= RealmType.YUAN_YING.order -> Quality.TRUE
            beast.realm.order >= RealmType.JIN_DAN.order -> Quality.MYSTIC
            beast.realm.order >= RealmType.ZHU_JI.order -> Quality.SPIRIT
            else -> Quality.COMMON
        }
        val matCount = 2 + beast.realm.order
        // requires100Pct is true for every realm.
        return BeastEvolutionCost(
            spiritStones = baseStones,
            materialQuality = matQuality,
            materialCount = matCount,
            requires100Pct = true,
        )
    }

    /**
     * On failure newBeast is null and message names the check that stopped the evolution.
     */
    data class BeastEvolutionResult(
        val success: Boolean,
        val newBeast: SpiritBeast?,
        val message: String,
    )

    /**
     * The checks run in a fixed order: realm cap, then experience, then materials, then stones.
     * The first failure is returned. This function deducts neither stones nor materials.
     */
    fun evolveBeast(beast: SpiritBeast, playerRealm: RealmType,
                    hasMaterials: Boolean, playerSpiritStones: Long): BeastEvolutionResult {
        /**
         * The beast's realm order must be strictly below the player's, so an equal realm is
         * refused.
         */
        if (beast.realm.order >= playerRealm.order) {
            return BeastEvolutionResult(false, null, "灵兽境界不能超过主人（你的境界：${playerRealm.label}）")
        }
        /**
         * The threshold is at least 1000 and grows with realm and stage. Realm order 1 at stage
         * ordinal 2 needs max(1000, 800 + 400 + 400) = 1600.
         */
        val expNeeded = maxOf(1000, getExpToLevelUp(beast))
        if (beast.experience < expNeeded) {
            return BeastEvolutionResult(false, null, "经验不足（需要${expNeeded}，当前${beast.experience}）")
        }
        val cost = getEvolutionCost(beast)
        if (!hasMaterials) {
            return BeastEvolutionResult(false, null, "材料不足（需要${cost.materialQuality.label}材料${cost.materialCount}个）")
        }
        if (playerSpiritStones < cost.spiritStones) {
            return BeastEvolutionResult(false, null, "灵石不足（需要${cost.spiritStones}）")
        }
        /**
         * The original beast has already passed the experience check, so levelUpBeast cannot
         * return null for lack of experience. It advances a single step.
         */
        val evolved = levelUpBeast(beast)
        return if (evolved != null) {
            BeastEvolutionResult(true, evolved, "进阶成功！${beast.name}变强了！")
        } else {
            // A null from levelUpBeast here can only mean the last stage of the last realm.
            BeastEvolutionResult(false, null, "已达最高境界，无法继续进阶")
        }
    }

    // ══════════════════════════════════════════
    //  每日喂养限制
    // ══════════════════════════════════════════

    fun getTodayFeedCount(prefs: SharedPreferences): Int {
        // This uses the same date scheme as captures but the feed_ prefix, so feeding and
        // capturing are counted separately.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
            .format(java.util.Date())
        return prefs.getInt("feed_$today", 0)
    }

    /**
     * True while fewer than MAX_DAILY_FEEDS feeds are recorded under today's key.
     */
    fun canFeedToday(prefs: SharedPreferences): Boolean {
        return getTodayFeedCount(prefs) < MAX_DAILY_FEEDS
    }

    /**
     * This adds one to today's feed counter without checking MAX_DAILY_FEEDS.
     */
    fun recordFeed(prefs: SharedPreferences) {
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
            .format(java.util.Date())
        val current = getTodayFeedCount(prefs)
        prefs.edit().putInt("feed_$today", current + 1).apply()
    }

    // ══════════════════════════════════════════
    //  辅助函数
    // ══════════════════════════════════════════

    /** 喂养消耗灵石 */
    fun getFeedCost(beast: SpiritBeast): Long =
        (50L + beast.realm.order * 30L).coerceAtLeast(20L)
}
