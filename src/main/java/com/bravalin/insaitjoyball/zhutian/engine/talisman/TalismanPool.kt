/*
 * Holds the fixed catalogue of drawable talismans that getAvailableTalismans filters by realm.
 * Entries are ordered by rising required realm, and quality mostly rises with it. Each entry's
 * effect key is one that applyTalismanEffect recognizes, so every drawn talisman yields a
 * non-empty bonus map. Because several talismans share an effect key, such as damage or
 * demon_damage, they are interchangeable when detectCombos matches effects.
 */
package com.bravalin.insaitjoyball.zhutian.engine.talisman

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

object TalismanPool {
    /**
     * The list holds 20 entries, and only the last one requires DU_JIE. A LIAN_QI player can draw
     * only the first three, and those already cover the damage and damage_reduction pair of the
     * first combo. The speed_boost and crit_boost combo needs a HE_TI talisman, and the
     * cultivation and breakthrough combo needs the DU_JIE talisman, so those combos open only at
     * high realms.
     */
    val allTalismans = listOf(
        Talisman("talisman_fire_bullet", "火弹符", TalismanType.ATTACK, Quality.COMMON, "以灵力凝聚火弹攻敌", "damage", 100.0, 1, 20, RealmType.LIAN_QI),
        Talisman("talisman_shield", "护体符", TalismanType.DEFENSE, Quality.COMMON, "灵力护体，减免伤害", "damage_reduction", 0.3, 3, 25, RealmType.LIAN_QI),
        Talisman("talisman_swift", "神行符", TalismanType.SUPPORT, Quality.COMMON, "身轻如燕，速度大增", "speed_boost", 0.5, 3, 20, RealmType.LIAN_QI),
        Talisman("talisman_spirit_detect", "探灵符", TalismanType.SUPPORT, Quality.SPIRIT, "探查秘境灵气，提升收益", "dungeon_bonus", 0.1, 1, 40, RealmType.ZHU_JI),
        Talisman("talisman_lightning_ward", "避雷符", TalismanType.DEFENSE, Quality.SPIRIT, "抵御天雷之力，减轻雷劫", "tribulation_reduction", 0.2, 1, 60, RealmType.ZHU_JI),
        Talisman("talisman_formation_break", "破阵符", TalismanType.ATTACK, Quality.MYSTIC, "破除阵法禁制", "dispel_formation", 1.0, 1, 80, RealmType.JIN_DAN),
        Talisman("talisman_demon_seal", "封魔符", TalismanType.ATTACK, Quality.MYSTIC, "封印妖魔之力，对妖族伤害倍增", "demon_damage", 2.0, 1, 100, RealmType.JIN_DAN),
        Talisman("talisman_spirit_gather", "聚灵符", TalismanType.SUPPORT, Quality.TRUE, "聚拢天地灵气，加速修炼", "cultivation_bonus", 0.2, 1, 150, RealmType.YUAN_YING),
        Talisman("talisman_heavenly_eye", "天眼符", TalismanType.SUPPORT, Quality.TRUE, "开启天眼，洞察敌方弱点", "reveal_weakness", 1.0, 1, 120, RealmType.YUAN_YING),
        Talisman("talisman_teleport", "传送符", TalismanType.SPECIAL, Quality.EARTH, "瞬间传送，保证逃离", "flee_guaranteed", 1.0, 1, 200, RealmType.HUA_SHEN),
        Talisman("talisman_thunder_strike", "雷击符", TalismanType.ATTACK, Quality.EARTH, "召唤天雷轰击敌人", "damage", 500.0, 1, 250, RealmType.HUA_SHEN),
        Talisman("talisman_vajra", "金刚符", TalismanType.DEFENSE, Quality.HEAVEN, "金刚不坏，免疫致命一击", "immune_fatal", 1.0, 1, 400, RealmType.LIAN_XU),
        Talisman("talisman_spring_return", "回春符", TalismanType.SUPPORT, Quality.HEAVEN, "天地回春，恢复大量生命", "heal", 0.5, 1, 350, RealmType.LIAN_XU),
        Talisman("talisman_demon_subdue", "降妖符", TalismanType.ATTACK, Quality.HEAVEN, "降妖伏魔，对妖族造成巨额伤害", "demon_damage", 2.0, 1, 500, RealmType.LIAN_XU),
        Talisman("talisman_heavenly_ward", "天罡符", TalismanType.DEFENSE, Quality.IMMORTAL, "天罡护体，免疫控制", "immune_control", 1.0, 3, 800, RealmType.HE_TI),
        Talisman("talisman_immortal_slay", "诛仙符", TalismanType.ATTACK, Quality.IMMORTAL, "诛仙之力，暴击大幅提升", "crit_boost", 1.0, 1, 1000, RealmType.HE_TI),
        Talisman("talisman_creation", "造化符", TalismanType.SUPPORT, Quality.IMMORTAL, "造化之力，全属性提升", "all_stat_boost", 0.3, 5, 1200, RealmType.HE_TI),
        Talisman("talisman_chaos", "混沌符", TalismanType.ATTACK, Quality.DIVINE, "混沌之力，毁灭一切", "damage", 2000.0, 1, 2000, RealmType.DA_CHENG),
        Talisman("talisman_reincarnation", "轮回符", TalismanType.SPECIAL, Quality.DIVINE, "轮回之力，死亡不损失修为", "no_exp_loss", 1.0, 1, 3000, RealmType.DA_CHENG),
        Talisman("talisman_heavenly_dao", "天道符", TalismanType.SPECIAL, Quality.DIVINE, "天道加持，突破概率大增", "breakthrough_bonus", 0.3, 1, 5000, RealmType.DU_JIE)
    )
}
