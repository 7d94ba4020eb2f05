/*
 * Holds a fixed table of enemy presets, each tagged with a base realm, an element and a boss flag,
 * and picks or filters entries from it by realm. randomEnemy first takes entries whose base realm
 * equals the target. If there are none, it widens to realms whose order is within one of the
 * target. If that is also empty, it uses the whole table, then draws one entry with the supplied
 * random source. getEnemiesByRealm and getBossesByRealm apply the same exact-realm filter and
 * return a fresh list, which is empty for a realm with no entries. Each of the nine realms in the
 * table has exactly two entries marked as boss.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 妖兽预设池，按基础境界划分，部分妖兽标记为 BOSS
 */
object EnemyPool {

    /**
     * Immutable entry of the table. isBoss defaults to false, so only entries that pass isBoss =
     * true count as bosses in getBossesByRealm. randomEnemy relies on copy to hand out a renamed
     * value while the shared table entry keeps its original name.
     */
    data class EnemyPreset(
        val name: String,
        val baseRealm: RealmType,
        val element: ElementType,
        val description: String,
        val isBoss: Boolean = false
    )

    /**
     * 全部妖兽预设
     */
    val enemies: List<EnemyPreset> = listOf(
        // ===== 炼气期 =====
        EnemyPreset("灵狼", RealmType.LIAN_QI, ElementType.WIND, "山间野狼成精，速度极快"),
        EnemyPreset("毒蛇妖", RealmType.LIAN_QI, ElementType.WOOD, "毒蛇修炼成精，擅长毒雾"),
        EnemyPreset("火蜥妖", RealmType.LIAN_QI, ElementType.FIRE, "火山地带的蜥蜴妖"),
        EnemyPreset("铁甲虫", RealmType.LIAN_QI, ElementType.METAL, "金属外壳的妖虫"),
        EnemyPreset("冰蟾", RealmType.LIAN_QI, ElementType.ICE, "寒潭中的蟾蜍妖"),
        EnemyPreset("灵兔精", RealmType.LIAN_QI, ElementType.WOOD, "灵兔修炼成精，行动敏捷"),
        EnemyPreset("石魔", RealmType.LIAN_QI, ElementType.EARTH, "岩石凝聚的魔物，防御极高"),
        EnemyPreset("风灵", RealmType.LIAN_QI, ElementType.WIND, "风之灵气凝聚的灵体"),
        EnemyPreset("水鬼", RealmType.LIAN_QI, ElementType.WATER, "溺亡者怨念凝聚的鬼物"),
        EnemyPreset("赤蚁群", RealmType.LIAN_QI, ElementType.FIRE, "火属性蚁群，数量众多"),
        EnemyPreset("妖狼王", RealmType.LIAN_QI, ElementType.METAL, "妖狼一族的王者，统领群狼", isBoss = true),
        EnemyPreset("鬼面蛛后", RealmType.LIAN_QI, ElementType.YIN, "鬼面蛛一族的女王，擅长蛛丝陷阱", isBoss = true),

        // ===== 筑基期 =====
        EnemyPreset("黑熊精", RealmType.ZHU_JI, ElementType.EARTH, "山林黑熊成精", isBoss = true),
        EnemyPreset("赤蛇王", RealmType.ZHU_JI, ElementType.FIRE, "火属性蛇王"),
        EnemyPreset("雷鹰", RealmType.ZHU_JI, ElementType.THUNDER, "雷电之鹰"),
        EnemyPreset("水蛟", RealmType.ZHU_JI, ElementType.WATER, "水中蛟龙幼体"),
        EnemyPreset("冰蚕", RealmType.ZHU_JI, ElementType.ICE, "吐丝结茧的冰蚕"),
        EnemyPreset("玄龟", RealmType.ZHU_JI, ElementType.EARTH, "千年玄龟，防御惊人"),
        EnemyPreset("火蜥蜴王", RealmType.ZHU_JI, ElementType.FIRE, "火蜥蜴一族的王者"),
        EnemyPreset("木灵傀", RealmType.ZHU_JI, ElementType.WOOD, "古木凝聚的傀儡"),
        EnemyPreset("金翅蜈蚣", RealmType.ZHU_JI, ElementType.METAL, "金翅蜈蚣精，攻击凶猛"),
        EnemyPreset("阴魂", RealmType.ZHU_JI, ElementType.YIN, "阴气凝聚的魂体"),
        EnemyPreset("毒蛟蟒", RealmType.ZHU_JI, ElementType.WOOD, "毒蛟与巨蟒的混血，剧毒无比", isBoss = true),

        // ===== 金丹期 =====
        EnemyPreset("蛟龙", RealmType.JIN_DAN, ElementType.WATER, "蛟龙修炼有成", isBoss = true),
        EnemyPreset("火鸦王", RealmType.JIN_DAN, ElementType.FIRE, "火鸦一族首领"),
        EnemyPreset("千年树妖", RealmType.JIN_DAN, ElementType.WOOD, "千年古树成妖"),
        EnemyPreset("雷鹏", RealmType.JIN_DAN, ElementType.THUNDER, "雷电之鹏，速度极快"),
        EnemyPreset("寒冰巨兽", RealmType.JIN_DAN, ElementType.ICE, "极寒之地的巨兽"),
        EnemyPreset("铁甲蜈蚣", RealmType.JIN_DAN, ElementType.METAL, "铁甲蜈蚣精，刀枪不入"),
        EnemyPreset("血蝠王", RealmType.JIN_DAN, ElementType.YIN, "吸血蝙蝠之王"),
        EnemyPreset("地龙", RealmType.JIN_DAN, ElementType.EARTH, "地下深处的龙族后裔"),
        EnemyPreset("灵猿", RealmType.JIN_DAN, ElementType.WIND, "通灵之猿，武艺高强"),
        EnemyPreset("玄水龟", RealmType.JIN_DAN, ElementType.WATER, "玄水之龟，水属性护体"),
        EnemyPreset("雷虎王", RealmType.JIN_DAN, ElementType.THUNDER, "雷虎一族的王者，雷电加身", isBoss = true),

        // ===== 元婴期 =====
        EnemyPreset("九尾妖狐", RealmType.YUAN_YING, ElementType.FIRE, "九尾天狐", isBoss = true),
        EnemyPreset("金翅大鹏", RealmType.YUAN_YING, ElementType.METAL, "金翅大鹏后裔"),
        EnemyPreset("鬼将", RealmType.YUAN_YING, ElementType.YIN, "幽冥鬼将，统率阴兵"),
        EnemyPreset("蛟龙王", RealmType.YUAN_YING, ElementType.WATER, "蛟龙一族的王者"),
        EnemyPreset("天火精灵", RealmType.YUAN_YING, ElementType.FIRE, "天火中诞生的精灵"),
        EnemyPreset("玄冰魔", RealmType.YUAN_YING, ElementType.ICE, "玄冰中诞生的魔物"),
        EnemyPreset("雷兽", RealmType.YUAN_YING, ElementType.THUNDER, "雷云中诞生的异兽"),
        EnemyPreset("千年僵尸", RealmType.YUAN_YING, ElementType.YIN, "千年不腐的僵尸"),
        EnemyPreset("毒蛟", RealmType.YUAN_YING, ElementType.WOOD, "毒蛟，喷吐毒雾"),
        EnemyPreset("炎魔", RealmType.YUAN_YING, ElementType.FIRE, "火焰凝聚的魔物，焚烧一切"),
        EnemyPreset("万毒蜈蚣王", RealmType.YUAN_YING, ElementType.WOOD, "万毒蜈蚣一族之主", isBoss = true),

        // ===== 化神期 =====
        EnemyPreset("天魔", RealmType.HUA_SHEN, ElementType.FIRE, "域外天魔", isBoss = true),
        EnemyPreset("凤凰后裔", RealmType.HUA_SHEN, ElementType.FIRE, "凤凰一族的血脉后裔"),
        EnemyPreset("白虎精", RealmType.HUA_SHEN, ElementType.METAL, "白虎一族的精怪"),
        EnemyPreset("青龙幼体", RealmType.HUA_SHEN, ElementType.WATER, "青龙一族的幼体"),
        EnemyPreset("玄武甲兽", RealmType.HUA_SHEN, ElementType.EARTH, "玄武一族的甲兽"),
        EnemyPreset("朱雀灵", RealmType.HUA_SHEN, ElementType.FIRE, "朱雀之灵"),
        EnemyPreset("魔龙", RealmType.HUA_SHEN, ElementType.DEMON, "魔气侵蚀的龙族"),
        EnemyPreset("天妖", RealmType.HUA_SHEN, ElementType.WIND, "天妖一族的强者"),
        EnemyPreset("玄冰凤凰", RealmType.HUA_SHEN, ElementType.ICE, "玄冰中诞生的凤凰"),
        EnemyPreset("雷泽巨兽", RealmType.HUA_SHEN, ElementType.EARTH, "雷泽中的远古巨兽"),
        EnemyPreset("天狐长老", RealmType.HUA_SHEN, ElementType.YIN, "天狐一族的长老级强者", isBoss = true),

        // ===== 炼虚期 =====
        EnemyPreset("虚空异兽", RealmType.LIAN_XU, ElementType.WIND, "虚空中的异兽"),
        EnemyPreset("虚空鲸", RealmType.LIAN_XU, ElementType.NONE, "虚空中的巨鲸"),
        EnemyPreset("星兽", RealmType.LIAN_XU, ElementType.NONE, "星辰之力孕育的异兽"),
        EnemyPreset("雷劫兽", RealmType.LIAN_XU, ElementType.THUNDER, "雷劫中诞生的异兽", isBoss = true),
        EnemyPreset("混沌蛟", RealmType.LIAN_XU, ElementType.NONE, "混沌之力侵蚀的蛟龙"),
        EnemyPreset("虚空魔", RealmType.LIAN_XU, ElementType.DEMON, "虚空中的魔物"),
        EnemyPreset("星辰巨蟒", RealmType.LIAN_XU, ElementType.METAL, "吞噬星辰的巨蟒"),
        EnemyPreset("虚空翼龙", RealmType.LIAN_XU, ElementType.WIND, "虚空中飞翔的翼龙"),
        EnemyPreset("混沌魔猿", RealmType.LIAN_XU, ElementType.DEMON, "混沌之力侵蚀的魔猿"),
        EnemyPreset("太虚蛟龙", RealmType.LIAN_XU, ElementType.WATER, "太虚中的蛟龙"),
        EnemyPreset("虚空霸主", RealmType.LIAN_XU, ElementType.NONE, "虚空中的至强存在", isBoss = true),

        // ===== 合体期 =====
        EnemyPreset("幽冥鬼帝", RealmType.HE_TI, ElementType.WATER, "幽冥地府的鬼帝", isBoss = true),
        EnemyPreset("混沌巨兽", RealmType.HE_TI, ElementType.NONE, "混沌中诞生的巨兽"),
        EnemyPreset("太虚灵", RealmType.HE_TI, ElementType.NONE, "太虚中的灵体"),
        EnemyPreset("鸿蒙兽", RealmType.HE_TI, ElementType.NONE, "鸿蒙之力孕育的异兽"),
        EnemyPreset("远古魔龙", RealmType.HE_TI, ElementType.DEMON, "远古时代的魔龙"),
        EnemyPreset("幽冥蛟龙", RealmType.HE_TI, ElementType.YIN, "幽冥中的蛟龙"),
        EnemyPreset("混沌灵龟", RealmType.HE_TI, ElementType.EARTH, "混沌之力孕育的灵龟"),
        EnemyPreset("太虚魔凤", RealmType.HE_TI, ElementType.FIRE, "太虚中的魔凤凰"),
        EnemyPreset("鸿蒙巨蟒", RealmType.HE_TI, ElementType.WOOD, "鸿蒙之力孕育的巨蟒"),
        EnemyPreset("远古雷龙", RealmType.HE_TI, ElementType.THUNDER, "远古时代的雷龙"),
        EnemyPreset("远古天魔", RealmType.HE_TI, ElementType.DEMON, "远古时代的天魔", isBoss = true),

        // ===== 大乘期 =====
        EnemyPreset("天道化身", RealmType.DA_CHENG, ElementType.METAL, "天道法则化身"),
        EnemyPreset("天罚使者", RealmType.DA_CHENG, ElementType.THUNDER, "天罚的执行者", isBoss = true),
        EnemyPreset("法则守卫", RealmType.DA_CHENG, ElementType.NONE, "守护天道法则的存在"),
        EnemyPreset("仙人残魂", RealmType.DA_CHENG, ElementType.NONE, "上古仙人的残魂"),
        EnemyPreset("天道异兽", RealmType.DA_CHENG, ElementType.NONE, "天道之力孕育的异兽"),
        EnemyPreset("天道蛟龙", RealmType.DA_CHENG, ElementType.WATER, "天道之力加持的蛟龙"),
        EnemyPreset("法则巨兽", RealmType.DA_CHENG, ElementType.EARTH, "法则之力凝聚的巨兽"),
        EnemyPreset("仙魔", RealmType.DA_CHENG, ElementType.DEMON, "半仙半魔的存在"),
        EnemyPreset("天罚雷龙", RealmType.DA_CHENG, ElementType.THUNDER, "天罚之力加持的雷龙"),
        EnemyPreset("混沌仙灵", RealmType.DA_CHENG, ElementType.ICE, "混沌中诞生的仙灵"),
        EnemyPreset("天道执法者", RealmType.DA_CHENG, ElementType.METAL, "天道法则的执法者", isBoss = true),

        // ===== 渡劫期 =====
        EnemyPreset("混沌魔神", RealmType.DU_JIE, ElementType.FIRE, "混沌时代的魔神", isBoss = true),
        EnemyPreset("天劫之灵", RealmType.DU_JIE, ElementType.THUNDER, "天劫凝聚的灵体"),
        EnemyPreset("创世守护者", RealmType.DU_JIE, ElementType.NONE, "创世之力的守护者"),
        EnemyPreset("永恒之敌", RealmType.DU_JIE, ElementType.DEMON, "永恒的敌人"),
        EnemyPreset("灭世之兽", RealmType.DU_JIE, ElementType.NONE, "灭世之力孕育的凶兽"),
        EnemyPreset("混沌雷神", RealmType.DU_JIE, ElementType.THUNDER, "混沌之力加持的雷神"),
        EnemyPreset("创世巨龙", RealmType.DU_JIE, ElementType.FIRE, "创世之力孕育的巨龙"),
        EnemyPreset("永恒魔神", RealmType.DU_JIE, ElementType.DEMON, "永恒不灭的魔神"),
        EnemyPreset("天劫魔龙", RealmType.DU_JIE, ElementType.YIN, "天劫中诞生的魔龙"),
        EnemyPreset("灭世火凤", RealmType.DU_JIE, ElementType.FIRE, "灭世之力孕育的火凤"),
        EnemyPreset("天道意志", RealmType.DU_JIE, ElementType.NONE, "天道本身的意志化身", isBoss = true)
    )

    /**
     * 根据境界随机选择一个妖兽
     * 优先同境界，无则取境界 order 相差不超过 1 的妖兽，仍无则从全部中选
     * @param realm 目标境界
     */
    fun randomEnemy(realm: RealmType, rng: () -> Double = { Math.random() }): EnemyPreset {
        // 优先精确匹配：同境界
        var candidates = enemies.filter { it.baseRealm == realm }
        // 若无精确匹配，取境界 order 相差不超过 1 的妖兽
        if (candidates.isEmpty()) {
            // Reached only when the target realm has no entries of its own. The window is then the
            // target order plus or minus one, and both ends are inclusive; for example, order 5
            // gives 4..6.
            val minOrder = realm.order - 1
            // No check is made that the bounds exist as realms; an order past either end of the
            // realm list simply matches nothing on that side.
            val maxOrder = realm.order + 1
            // filter keeps the table's declaration order, so a given rng value always maps to the
            // same entry for the same target realm, which keeps the injected rng reproducible.
            candidates = enemies.filter {
                // Entries from the realm just below and the realm just above both qualify here, so
                // a higher-realm enemy can be chosen. When that happens no prefix is added further
                // down.
                it.baseRealm.order in minOrder..maxOrder
            }
        }
        // 若仍无匹配，fallback到全部
        val finalCandidates = candidates.ifEmpty { enemies }
        // rng is expected to return values in [0, 1), as the default Math.random() does. The
        // product is truncated and then clamped so that out-of-range values still give a valid
        // index. With 11 candidates, 0.5 gives 5.5, which becomes index 5. A value of 1.0 gives
        // 11, which is clamped to 10. A value of -0.5 gives -5, which is clamped to 0.
        // finalCandidates is never empty while the table has entries, so size - 1 is never
        // negative.
        val selected = finalCandidates[(rng() * finalCandidates.size).toInt().coerceIn(0, finalCandidates.size - 1)]
        // 若选中的妖兽基础境界低于目标境界，加境界前缀以示区分
        return if (realm.order > selected.baseRealm.order) {
            // Only fallback picks from a lower realm get here, because an exact match has the same
            // order as the target. For example, if the target realm has no entries and a DU_JIE
            // entry is drawn from one order below, the result is named with the target's label, a
            // middle dot, and the original name. Every other field is kept.
            selected.copy(name = "${realm.label}·${selected.name}")
        } else {
            // Covers exact matches and fallback picks from an equal or higher realm. The table's
            // own instance is returned with its name unchanged.
            selected
        }
    }

    /**
     * 获取指定境界的所有妖兽
     */
    fun getEnemiesByRealm(realm: RealmType): List<EnemyPreset> =
        enemies.filter { it.baseRealm == realm }

    /**
     * 获取指定境界的BOSS列表
     */
    fun getBossesByRealm(realm: RealmType): List<EnemyPreset> =
        enemies.filter { it.baseRealm == realm && it.isBoss }
}
