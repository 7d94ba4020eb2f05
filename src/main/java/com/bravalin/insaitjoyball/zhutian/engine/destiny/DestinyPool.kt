/*
 * Holds the game's fixed catalogue of destinies as one read-only list inside a singleton object.
 * Each Destiny record carries an id, a display name, a description, a category, a map from effect
 * keys to numbers, a list of other ids, and sometimes a minimum realm. Nothing here reads or
 * applies the effect map. Callers iterate or search allDestinies and interpret the keys
 * themselves. The list is built once, when the object is first accessed, and is shared by every
 * caller.
 */
package com.bravalin.insaitjoyball.zhutian.engine.destiny

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 命运池：定义所有天命。
 */
object DestinyPool {

    /**
     * The list holds 40 entries with distinct ids. The category argument, not the section heading
     * above an entry, is what each record stores. For example, ling_ti sits under the combat
     * heading but is CULTIVATION, and po_jing is BREAKTHROUGH. Effect values follow a few
     * patterns. Keys ending in _multiplier hold factors around 1.0: 1.3 adds 30%, and 0.70
     * (fei_ling_gen) or 0.90 (ku_xiu) lower a stat. Other keys hold flat or fractional amounts,
     * such as lifespan_flat of -20.0 or 100.0, or breakthrough_bonus of -0.10. The id lists mostly
     * come in mirrored pairs, such as jian_chi naming dao_kuang and dao_kuang naming jian_chi.
     * tian_you names jie_yun, while jie_yun's list is empty. Only ni_tian_gai_ming, lun_hui_zhe,
     * hun_dun_ti and xing_chen pass requiredRealm. The others take Destiny's default.
     */
    val allDestinies: List<Destiny> = listOf(
        // ===== 战斗系 =====
        Destiny("jian_chi", "剑痴", "执剑入道,剑意通神。剑类技能伤害大幅提升。",
            DestinyCategory.COMBAT, mapOf("attack_multiplier" to 1.3), listOf("dao_kuang")),
        Destiny("dao_kuang", "刀狂", "刀出无悔,霸道无双。刀类技能伤害大幅提升。",
            DestinyCategory.COMBAT, mapOf("attack_multiplier" to 1.3), listOf("jian_chi")),
        Destiny("tie_gu", "铁骨", "筋骨如铁,体魄强健。体属性大幅提升。",
            DestinyCategory.COMBAT, mapOf("vitality_multiplier" to 1.25), listOf("ling_ti")),
        Destiny("ling_ti", "灵体", "天生灵体,神识超凡。神属性大幅提升。",
            DestinyCategory.CULTIVATION, mapOf("spirit_multiplier" to 1.25), listOf("tie_gu")),
        Destiny("sha_lu_zhi_xin", "杀戮之心", "杀意凛然,攻击时吸取敌方生命。",
            DestinyCategory.COMBAT, mapOf("lifesteal" to 0.12), listOf("ci_bei_xin")),
        Destiny("ci_bei_xin", "慈悲心", "心怀慈悲,治疗效果大幅提升。",
            DestinyCategory.SOCIAL, mapOf("heal_multiplier" to 1.5), listOf("sha_lu_zhi_xin")),
        Destiny("zhen_fa_tian_cai", "阵法天才", "阵法天赋异禀,阵法威力大幅提升。",
            DestinyCategory.COMBAT, mapOf("formation_bonus" to 1.5), listOf()),
        Destiny("ying_yan", "鹰眼", "目力惊人,暴击率大幅提升。",
            DestinyCategory.COMBAT, mapOf("crit_rate_flat" to 0.10), listOf("jin_gang")),
        Destiny("jin_gang", "金刚", "护体金刚,伤害减免大幅提升。",
            DestinyCategory.COMBAT, mapOf("damage_reduction" to 0.12), listOf("ying_yan")),
        Destiny("ji_feng", "疾风", "身法如风,速度大幅提升。",
            DestinyCategory.COMBAT, mapOf("speed_multiplier" to 1.3), listOf("hou_tu")),
        Destiny("hou_tu", "厚土", "厚土护体,体魄大幅提升。",
            DestinyCategory.COMBAT, mapOf("vitality_multiplier" to 1.3), listOf("ji_feng")),
        Destiny("lei_ti", "雷体", "雷电淬体,雷系伤害+40%,速度+10%。",
            DestinyCategory.COMBAT, mapOf("attack_multiplier" to 1.2, "speed_multiplier" to 1.1), listOf()),
        Destiny("bing_po", "冰魄", "寒冰之心,冰系伤害+40%,暴击+5%。",
            DestinyCategory.COMBAT, mapOf("attack_multiplier" to 1.2, "crit_rate_flat" to 0.05), listOf()),

        // ===== 修炼系 =====
        Destiny("ling_gen_jue_xing", "灵根觉醒", "天地灵根觉醒,修炼速度大幅提升。",
            DestinyCategory.CULTIVATION, mapOf("cultivation_multiplier" to 1.2), listOf("fei_ling_gen")),
        Destiny("fei_ling_gen", "废灵根", "灵根残缺,修炼艰难。然绝境逢生,突破时保底概率提升。",
            DestinyCategory.CULTIVATION,
            mapOf("cultivation_multiplier" to 0.70, "min_breakthrough_chance" to 0.15),
            listOf("ling_gen_jue_xing")),
        Destiny("dan_dao_zong_shi", "丹道宗师", "炼丹造诣登峰造极,丹药品质大幅提升。",
            DestinyCategory.CULTIVATION, mapOf("alchemy_quality_bonus" to 1.0), listOf("qi_dao_zong_shi")),
        Destiny("qi_dao_zong_shi", "器道宗师", "炼器造诣登峰造极,法器品质大幅提升。",
            DestinyCategory.CULTIVATION, mapOf("craft_quality_bonus" to 1.0), listOf("dan_dao_zong_shi")),
        Destiny("ku_xiu", "苦修", "以苦修磨砺道心,修炼+25%但体魄-10%。",
            DestinyCategory.CULTIVATION,
            mapOf("cultivation_multiplier" to 1.25, "vitality_multiplier" to 0.90),
            listOf("tian_jiao")),
        Destiny("tian_jiao", "天骄", "天之骄子,修炼+20%且突破+5%。",
            DestinyCategory.CULTIVATION,
            mapOf("cultivation_multiplier" to 1.2, "breakthrough_bonus" to 0.05),
            listOf("ku_xiu")),

        Destiny("wu_dao", "悟道", "一朝悟道,悟性翻倍。",
            DestinyCategory.CULTIVATION, mapOf("comprehension_multiplier" to 2.0), listOf("po_jing")),
        Destiny("po_jing", "破境", "专精突破,突破概率+15%。",
            DestinyCategory.BREAKTHROUGH, mapOf("breakthrough_bonus" to 0.15), listOf("wu_dao")),

        // ===== 突破/天劫系 =====
        Destiny("dao_xin_tong_ming", "道心通明", "道心澄澈,悟性超群。大幅提升悟性加成。",
            DestinyCategory.BREAKTHROUGH, mapOf("comprehension_multiplier" to 1.5), listOf("xin_mo_chan_shen")),
        Destiny("xin_mo_chan_shen", "心魔缠身", "心魔缠身,突破困难。然逆境中战力暴增。",
            DestinyCategory.BREAKTHROUGH, mapOf("breakthrough_bonus" to -0.10, "attack_multiplier" to 1.3),
            listOf("dao_xin_tong_ming")),
        Destiny("tian_du_ying_cai", "天妒英才", "才华横溢却遭天妒,悟性极高但寿元受损。",
            DestinyCategory.BREAKTHROUGH,
            mapOf("comprehension_multiplier" to 1.3, "lifespan_flat" to -20.0),
            listOf("tian_ming_zhi_zi")),

        // ===== 天劫管理 =====
        Destiny("tian_jie_kang_xing", "天劫抗性", "天生抗劫之体,渡劫伤害降低25%。",
            DestinyCategory.BREAKTHROUGH, mapOf("tribulation_reduction" to 0.25), listOf()),
        Destiny("ni_tian_gai_ming", "逆天改命", "逆天而行,突破时保底概率提升15%。",
            DestinyCategory.BREAKTHROUGH,
            mapOf("min_breakthrough_chance" to 0.15),
            listOf(),
            requiredRealm = RealmType.JIN_DAN),
        Destiny("jie_yun", "劫运", "劫中藏运,突破失败后下次突破+10%。",
            DestinyCategory.BREAKTHROUGH, mapOf("breakthrough_bonus" to 0.10), listOf()),
        Destiny("tian_you", "天佑", "天道庇佑,突破保底+10%,天劫伤害-15%。",
            DestinyCategory.BREAKTHROUGH,
            mapOf("min_breakthrough_chance" to 0.10, "tribulation_reduction" to 0.15),
            listOf("jie_yun")),

        // ===== 特殊系 =====
        Destiny("tian_ming_zhi_zi", "天命之子", "天命所归,气运加身。各类随机事件更易获得好结果。",
            DestinyCategory.SPECIAL,
            mapOf("luck_bonus" to 0.5),
            listOf("tian_du_ying_cai")),
        Destiny("xian_zhi", "先知", "洞察先机,可预知秘境中的危险与宝藏。",
            DestinyCategory.SPECIAL, mapOf("dungeon_preview" to 1.0), listOf()),
        Destiny("dun_shu_da_shi", "遁术大师", "遁术精湛,战斗中逃离成功率大幅提升。",
            DestinyCategory.SPECIAL, mapOf("flee_bonus" to 1.0), listOf()),
        Destiny("lun_hui_zhe", "轮回者", "前世记忆犹存,转世时保留50%修为。",
            DestinyCategory.SPECIAL, mapOf("reincarnation_keep" to 0.5), listOf(),
            requiredRealm = RealmType.YUAN_YING),
        Destiny("hun_dun_ti", "混沌体", "混沌之体,所有属性提升10%。",
            DestinyCategory.SPECIAL, mapOf("all_stat_multiplier" to 1.1), listOf(),
            requiredRealm = RealmType.HUA_SHEN),
        Destiny("xu_kong_xing_zhe", "虚空行者", "穿梭虚空,闪避率大幅提升。",
            DestinyCategory.SPECIAL, mapOf("dodge_rate_flat" to 0.15), listOf()),
        Destiny("xing_chen", "星辰", "星辰之力加身,全属性+5%,寿元+100。",
            DestinyCategory.SPECIAL,
            mapOf("all_stat_multiplier" to 1.05, "lifespan_flat" to 100.0),
            listOf(),
            requiredRealm = RealmType.YUAN_YING),

        // ===== 社交系 =====
        Destiny("ling_shou_qin_he", "灵兽亲和", "天生亲和灵兽,捕捉灵兽成功率大幅提升。",
            DestinyCategory.SOCIAL, mapOf("capture_bonus" to 0.30), listOf()),
        Destiny("shuang_xiu_da_shi", "双修大师", "双修造诣深厚,双修效率大幅提升。",
            DestinyCategory.SOCIAL, mapOf("dual_cultivation_bonus" to 1.5), listOf()),

        // ===== 资源系 =====
        Destiny("ju_bao", "聚宝", "聚宝之体,灵石获取+20%,坊市折扣10%。",
            DestinyCategory.RESOURCE, mapOf("spirit_stone_bonus" to 0.20), listOf()),
        Destiny("lian_dan", "炼丹专精", "炼制丹药消耗减少25%。",
            DestinyCategory.RESOURCE, mapOf("alchemy_material_reduction" to 0.25), listOf()),
        Destiny("lian_qi", "炼器专精", "炼制法器消耗减少25%。",
            DestinyCategory.RESOURCE, mapOf("craft_material_reduction" to 0.25), listOf())
    )
}
