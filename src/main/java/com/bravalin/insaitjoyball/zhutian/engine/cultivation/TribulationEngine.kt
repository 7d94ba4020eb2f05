/*
 * Holds a fixed table of tribulation settings keyed by realm and derives combat data from it.
 * createTribulationBoss takes a config, such as one returned by getConfig, and builds one boss per
 * wave: its health, attributes and number of skills all grow with the wave number. Separately,
 * calculateTribulationDamageReduction turns a cultivator's willpower and JSON-encoded active buffs
 * into a reduction fraction that is capped.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.google.gson.reflect.TypeToken
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.battle.ActiveSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BasicAttack
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper

/**
 * 渡劫引擎
 */
object TribulationEngine {

    // 渡劫配置表
    private val configs = mapOf(
        RealmType.JIN_DAN to TribulationConfig(
            RealmType.JIN_DAN,
            2,
            800,
            3.0,
            60,
            80,
            TribulationType.HEAVENLY_THUNDER,
            listOf(TribulationEffect.THUNDER_CHAIN)
        ),
        RealmType.YUAN_YING to TribulationConfig(
            RealmType.YUAN_YING,
            3,
            2000,
            4.0,
            80,
            120,
            TribulationType.HEART_DEMON,
            listOf(TribulationEffect.DEMON_WHISPER)
        ),
        RealmType.HUA_SHEN to TribulationConfig(
            RealmType.HUA_SHEN,
            3,
            5000,
            5.0,
            100,
            160,
            TribulationType.FIVE_ELEMENT,
            listOf(TribulationEffect.ELEMENT_SHIFT, TribulationEffect.LIFE_DRAIN)
        ),
        RealmType.LIAN_XU to TribulationConfig(
            RealmType.LIAN_XU,
            3,
            12000,
            6.0,
            120,
            200,
            TribulationType.LIFE_AND_DEATH,
            listOf(TribulationEffect.LIFE_DRAIN, TribulationEffect.SOUL_TEST)
        ),
        RealmType.HE_TI to TribulationConfig(
            RealmType.HE_TI,
            3,
            30000,
            7.0,
            150,
            250,
            TribulationType.KARMA,
            listOf(TribulationEffect.KARMA_BURN, TribulationEffect.DEMON_WHISPER)
        ),
        RealmType.DA_CHENG to TribulationConfig(
            RealmType.DA_CHENG,
            3,
            80000,
            8.0,
            180,
            300,
            TribulationType.KARMA,  // 渡劫类型因果劫
            listOf(
                TribulationEffect.KARMA_BURN,
                TribulationEffect.CHAOS_DISTORT,
                TribulationEffect.TIME_PRESS
            )
        ),
        RealmType.DU_JIE to TribulationConfig(
            RealmType.DU_JIE,
            4,
            200000,
            10.0,
            220,
            400,
            TribulationType.CHAOS,
            listOf(
                TribulationEffect.CHAOS_DISTORT,
                TribulationEffect.SOUL_TEST,
                TribulationEffect.TIME_PRESS,
                TribulationEffect.THUNDER_CHAIN
            )
        )
    )

    /**
     * 是否需要渡劫（仅配置表中的境界需要）
     */
    fun requiresTribulation(realm: RealmType): Boolean {
        // Only the seven realms keyed in configs return true, and any other realm returns false.
        return realm in configs
    }

    /**
     * 获取渡劫配置
     */
    fun getConfig(realm: RealmType): TribulationConfig? {
        // Returns null for any realm outside the table, so callers have to handle a missing
        // config.
        return configs[realm]
    }

    /**
     * 生成渡劫Boss（每波劫难的Boss）
     */
    fun createTribulationBoss(config: TribulationConfig, wave: Int): Unit {
        // Waves count from 1. Wave 1 gives 1.0, wave 2 gives 1.5 and wave 3 gives 2.0, so each
        // later wave adds half of the base.
        val waveMultiplier = 1.0 + (wave - 1) * 0.5
        // For example, damagePerWave 1000 and hpMultiplier 4.0 on wave 3 give 1000 × 4.0 × 2.0 =
        // 8000 HP, and toInt truncates any fraction.
        val hp = (config.damagePerWave * config.hpMultiplier * waveMultiplier).toInt()

        // Every stat except hitRate rises with the wave. On wave 3, critRate is 0.25, critDamage
        // is 2.1 and dodgeRate is 0.14, while spirit stays at the config's willpower.
        val attrs = Attributes(
            vitality = (config.damagePerWave / 20 * waveMultiplier).toInt(),
            spirit = config.willpower,
            speed = config.speed + wave * 10,
            willpower = config.willpower + wave * 20,
            critRate = 0.1 + wave * 0.05,
            critDamage = 1.5 + wave * 0.2,
            dodgeRate = 0.05 + wave * 0.03,
            hitRate = 0.95
        )

        // The fourth argument is 40% of hp, truncated, so 8000 HP gives 3200.
        return Unit(
            "tribulation_boss",
            "第${wave}波劫雷",
            hp,
            (hp * 0.4).toInt(),
            attrs
        ).apply {
            // Skill damage is a fixed fraction of damagePerWave and does not scale with the wave.
            // Only the boss's stats and its number of skills change per wave.
            abilities.addAbility(BasicAttack(baseDamage = config.damagePerWave / 5))
            abilities.addAbility(ActiveSkill(
                id = "tribulation_thunder",
                name = "天雷降世",
                cost = 20,
                cooldown = 2,
                element = "thunder",
                baseDamage = config.damagePerWave / 3,
                skillType = "attack"
            ))
            // From wave 2 onward a second thunder skill is added, worth one sixth of
            // damagePerWave.
            if (wave >= 2) {
                abilities.addAbility(ActiveSkill(
                    id = "tribulation_stun",
                    name = "雷罚封脉",
                    cost = 30,
                    cooldown = 4,
                    element = "thunder",
                    baseDamage = config.damagePerWave / 6,
                    skillType = "attack"
                ))
            }
            // From wave 3 onward the strongest skill is added as well, so any boss on wave 3 or
            // later has four abilities.
            if (wave >= 3) {
                abilities.addAbility(ActiveSkill(
                    id = "tribulation_ultimate",
                    name = "九天雷劫",
                    cost = 50,
                    cooldown = 5,
                    element = "thunder",
                    baseDamage = config.damagePerWave / 2,
                    skillType = "attack"
                ))
            }
        }
    }

    /**
     * 计算渡劫伤害减免（根据意志力和增益效果）
     */
    fun calculateTribulationDamageReduction(cultivator: CultivatorData): Double {
        var reduction = 0.0
        // 意志力提供减伤
        reduction += cultivator.attributes.willpower * 0.002
        // 名称含“渡劫”或“天劫”的增益各提供减伤
        val buffs = try {
            // Gson throws on malformed JSON, and a null parse result is replaced, so both cases
            // fall back to no buffs instead of failing the calculation.
            JsonHelper.gson.fromJson(
                cultivator.activeBuffsJson,
                object : TypeToken<List<Map<String, Any>>>() {}.type
            ) ?: emptyList<Map<String, Any>>()
        } catch (e: Exception) { emptyList<Map<String, Any>>() }
        for (buff in buffs) {
            // A buff counts only once even if its name contains both words. A buff without a name
            // key adds nothing.
            if (buff["name"]?.toString()?.contains("渡劫") == true ||
                buff["name"]?.toString()?.contains("天劫") == true) {
                reduction += 0.15
            }
        }
        // Willpower 100 gives 0.2 and two matching buffs raise it to 0.5. A third buff would reach
        // 0.65 but is clamped to 0.6, and negative willpower clamps to 0.
        return reduction.coerceIn(0.0, 0.6)
    }
}
