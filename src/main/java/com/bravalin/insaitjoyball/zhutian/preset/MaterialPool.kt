/*
 * Holds a fixed catalog of crafting and study materials as MaterialTemplate values, grouped into
 * one list per material type, with each entry tagged with a quality rank, an optional element and
 * the realm it belongs to. allMaterials joins these hand-written lists with templates generated by
 * pairing nine realm bands with fourteen base seeds, and adds four name-suffixed copies of every
 * generated one. All lookups read allMaterials. randomMaterial filters by type and a rank ceiling,
 * then picks one entry with a caller-supplied random source. The realm queries keep entries whose
 * realm order does not exceed the one given. The object initializes its properties in declaration
 * order, so every per-type list must stay declared above allMaterials.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 完整材料池：按类型与境界分层
 */
object MaterialPool {

    /**
     * One catalog entry; every property is a val, so instances can be shared as read-only values.
     * rank and realm are set independently, so a filter on one says nothing about the other: for
     * example, 造化青莲 has rank HEAVEN and realm HE_TI, while other HEAVEN entries sit at LIAN_XU.
     * element is nullable, and many entries pass null. Every entry built in this object passes
     * realm explicitly, so the LIAN_QI default only applies to callers that omit it. Because this
     * is a data class, allMaterials can use copy to derive the suffixed variants, which differ
     * from their source only in name. Equality compares all six fields.
     */
    data class MaterialTemplate(
        val name: String,
        val type: MaterialType,
        val rank: Quality,
        val element: ElementType?,
        val description: String,
        val realm: RealmType = RealmType.LIAN_QI,
    )

    // ── 灵草（丹药主材） ──
    val herbs = listOf(
        // 凡品草
        MaterialTemplate("灵芝", MaterialType.HERB, Quality.COMMON, ElementType.WOOD, "常见灵草，炼丹基础材料。", RealmType.LIAN_QI),
        MaterialTemplate("百年人参", MaterialType.HERB, Quality.COMMON, ElementType.WOOD, "药力温和的百年灵参。", RealmType.LIAN_QI),
        MaterialTemplate("金银花", MaterialType.HERB, Quality.COMMON, ElementType.WOOD, "清热解毒的灵花。", RealmType.LIAN_QI),
        MaterialTemplate("紫苏叶", MaterialType.HERB, Quality.COMMON, ElementType.WOOD, "常见药草，炼丹辅材。", RealmType.LIAN_QI),
        MaterialTemplate("灵茅草", MaterialType.HERB, Quality.COMMON, ElementType.WOOD, "灵气微弱的茅草。", RealmType.LIAN_QI),
        // 灵品草
        MaterialTemplate("雪莲", MaterialType.HERB, Quality.SPIRIT, ElementType.WATER, "雪山灵莲，适合恢复类丹药。", RealmType.ZHU_JI),
        MaterialTemplate("朱果", MaterialType.HERB, Quality.SPIRIT, ElementType.FIRE, "赤红灵果，火属性药引。", RealmType.ZHU_JI),
        MaterialTemplate("碧灵草", MaterialType.HERB, Quality.SPIRIT, ElementType.WOOD, "碧绿灵草，可解百毒。", RealmType.ZHU_JI),
        MaterialTemplate("冰魄花", MaterialType.HERB, Quality.SPIRIT, ElementType.ICE, "极寒之地生长的灵花。", RealmType.ZHU_JI),
        MaterialTemplate("赤炎藤", MaterialType.HERB, Quality.SPIRIT, ElementType.FIRE, "火属性灵藤，可入药。", RealmType.ZHU_JI),
        // 玄品草
        MaterialTemplate("九叶灵芝", MaterialType.HERB, Quality.MYSTIC, ElementType.WOOD, "珍稀九叶灵药。", RealmType.JIN_DAN),
        MaterialTemplate("紫芝仙草", MaterialType.HERB, Quality.MYSTIC, ElementType.WOOD, "紫色灵芝，药力强大。", RealmType.JIN_DAN),
        MaterialTemplate("火凤花", MaterialType.HERB, Quality.MYSTIC, ElementType.FIRE, "传说凤凰栖息之地生长的花。", RealmType.JIN_DAN),
        MaterialTemplate("雷击木芽", MaterialType.HERB, Quality.MYSTIC, ElementType.THUNDER, "被天雷击中后萌发的嫩芽。", RealmType.JIN_DAN),
        // 真品草
        MaterialTemplate("千年雪参", MaterialType.HERB, Quality.TRUE, ElementType.WATER, "千年雪域灵参，药力惊人。", RealmType.YUAN_YING),
        MaterialTemplate("七彩莲华", MaterialType.HERB, Quality.TRUE, null, "七色灵莲，万金难求。", RealmType.YUAN_YING),
        MaterialTemplate("龙血草", MaterialType.HERB, Quality.TRUE, ElementType.FIRE, "龙血浇灌的灵草。", RealmType.YUAN_YING),
        // 地品草
        MaterialTemplate("凤血花", MaterialType.HERB, Quality.EARTH, ElementType.FIRE, "凤凰精血孕育的花。", RealmType.HUA_SHEN),
        MaterialTemplate("太乙仙草", MaterialType.HERB, Quality.EARTH, ElementType.WOOD, "太乙之力滋养的仙草。", RealmType.HUA_SHEN),
        // 天品草
        MaterialTemplate("九天玄果", MaterialType.HERB, Quality.HEAVEN, null, "九天之上结出的灵果。", RealmType.LIAN_XU),
        MaterialTemplate("混沌灵根", MaterialType.HERB, Quality.HEAVEN, null, "混沌中诞生的灵根。", RealmType.LIAN_XU),
        // 合体境草
        MaterialTemplate("造化青莲", MaterialType.HERB, Quality.HEAVEN, ElementType.WOOD, "造化之力孕育的青莲。", RealmType.HE_TI),
        MaterialTemplate("鸿蒙紫芝", MaterialType.HERB, Quality.IMMORTAL, null, "鸿蒙之力滋养的紫芝。", RealmType.HE_TI),
        // 道品草/神品草
        MaterialTemplate("天道灵果", MaterialType.HERB, Quality.IMMORTAL, null, "天道之力凝聚的灵果。", RealmType.DA_CHENG),
        MaterialTemplate("创世神莲", MaterialType.HERB, Quality.DIVINE, null, "创世之力孕育的神莲。", RealmType.DU_JIE),
        MaterialTemplate("永生花", MaterialType.HERB, Quality.DIVINE, null, "传说可延寿万年的神花。", RealmType.DU_JIE),
        // 补充高阶灵草
        MaterialTemplate("万年血藤", MaterialType.HERB, Quality.EARTH, ElementType.FIRE, "万年血气滋养的灵藤。", RealmType.HUA_SHEN),
        MaterialTemplate("太初灵根", MaterialType.HERB, Quality.IMMORTAL, ElementType.WOOD, "太初之力孕育的灵根。", RealmType.DA_CHENG),
        MaterialTemplate("混沌青莲", MaterialType.HERB, Quality.IMMORTAL, null, "混沌中生长的青莲。", RealmType.DA_CHENG),
        MaterialTemplate("天元神果", MaterialType.HERB, Quality.HEAVEN, ElementType.WOOD, "天元之力结出的神果。", RealmType.LIAN_XU),
        MaterialTemplate("太虚仙藤", MaterialType.HERB, Quality.IMMORTAL, null, "太虚中生长的仙藤。", RealmType.HE_TI),
        MaterialTemplate("涅槃神花", MaterialType.HERB, Quality.DIVINE, ElementType.FIRE, "涅槃重生之力孕育的神花。", RealmType.DU_JIE),
    )

    // ── 矿石（炼器/锻造） ──
    val ores = listOf(
        // 凡品矿
        MaterialTemplate("铁精", MaterialType.ORE, Quality.COMMON, ElementType.METAL, "普通铁精，炼器基础。", RealmType.LIAN_QI),
        MaterialTemplate("铜精", MaterialType.ORE, Quality.COMMON, ElementType.METAL, "铜矿精华，炼器辅材。", RealmType.LIAN_QI),
        MaterialTemplate("锡精", MaterialType.ORE, Quality.COMMON, ElementType.METAL, "锡矿精华，低阶炼器材料。", RealmType.LIAN_QI),
        MaterialTemplate("灵石矿", MaterialType.ORE, Quality.COMMON, null, "含灵气的矿石。", RealmType.LIAN_QI),
        // 灵品矿
        MaterialTemplate("玄铁", MaterialType.ORE, Quality.SPIRIT, ElementType.METAL, "坚硬灵矿，适合低阶法器。", RealmType.ZHU_JI),
        MaterialTemplate("寒铁", MaterialType.ORE, Quality.SPIRIT, ElementType.WATER, "带有寒气的灵矿。", RealmType.ZHU_JI),
        MaterialTemplate("赤铜", MaterialType.ORE, Quality.SPIRIT, ElementType.FIRE, "火属性灵铜。", RealmType.ZHU_JI),
        MaterialTemplate("银精", MaterialType.ORE, Quality.SPIRIT, ElementType.METAL, "银矿精华，炼器良材。", RealmType.ZHU_JI),
        // 玄品矿
        MaterialTemplate("玄铁精华", MaterialType.ORE, Quality.MYSTIC, ElementType.METAL, "稀有炼器材料。", RealmType.JIN_DAN),
        MaterialTemplate("紫金砂", MaterialType.ORE, Quality.MYSTIC, ElementType.METAL, "紫金矿砂，炼制中阶法器。", RealmType.JIN_DAN),
        MaterialTemplate("雷晶石", MaterialType.ORE, Quality.MYSTIC, ElementType.THUNDER, "蕴含雷力的晶石。", RealmType.JIN_DAN),
        MaterialTemplate("冰魄石", MaterialType.ORE, Quality.MYSTIC, ElementType.ICE, "极寒晶石。", RealmType.JIN_DAN),
        // 真品矿
        MaterialTemplate("星辰精铁", MaterialType.ORE, Quality.TRUE, ElementType.METAL, "天外陨铁，炼制法宝的材料。", RealmType.YUAN_YING),
        MaterialTemplate("龙骨矿", MaterialType.ORE, Quality.TRUE, null, "龙族遗骸矿化而成。", RealmType.YUAN_YING),
        MaterialTemplate("太阴玄金", MaterialType.ORE, Quality.TRUE, ElementType.YIN, "太阴之力凝聚的金。", RealmType.YUAN_YING),
        // 地品矿
        MaterialTemplate("太阳精金", MaterialType.ORE, Quality.EARTH, ElementType.FIRE, "太阳之力凝聚的金。", RealmType.HUA_SHEN),
        MaterialTemplate("虚空晶", MaterialType.ORE, Quality.EARTH, null, "虚空之力凝结的晶体。", RealmType.HUA_SHEN),
        // 天品矿
        MaterialTemplate("混沌玄铁", MaterialType.ORE, Quality.HEAVEN, null, "混沌之力淬炼的玄铁。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙金精", MaterialType.ORE, Quality.HEAVEN, ElementType.METAL, "鸿蒙之力凝聚的金精。", RealmType.LIAN_XU),
        // 仙品矿
        MaterialTemplate("天道神铁", MaterialType.ORE, Quality.IMMORTAL, null, "天道之力铸就的神铁。", RealmType.HE_TI),
        MaterialTemplate("创世神金", MaterialType.ORE, Quality.IMMORTAL, null, "创世之力凝聚的神金。", RealmType.DA_CHENG),
        // 神品矿
        MaterialTemplate("永恒之钢", MaterialType.ORE, Quality.DIVINE, null, "永不朽坏的至高神材。", RealmType.DU_JIE),
        // 补充高阶矿石
        MaterialTemplate("星陨精金", MaterialType.ORE, Quality.EARTH, ElementType.METAL, "天外陨星中提炼的精金。", RealmType.HUA_SHEN),
        MaterialTemplate("万劫不灭金", MaterialType.ORE, Quality.IMMORTAL, ElementType.METAL, "历经万劫仍不毁的金。", RealmType.HE_TI),
        MaterialTemplate("造化神铜", MaterialType.ORE, Quality.IMMORTAL, null, "造化之力凝聚的神铜。", RealmType.HE_TI),
        MaterialTemplate("天道玄晶", MaterialType.ORE, Quality.IMMORTAL, null, "天道之力凝结的玄晶。", RealmType.DA_CHENG),
        MaterialTemplate("永恒星金", MaterialType.ORE, Quality.IMMORTAL, ElementType.METAL, "永恒星辰中提炼的金。", RealmType.DA_CHENG),
        MaterialTemplate("混沌源石", MaterialType.ORE, Quality.DIVINE, null, "混沌本源凝聚的原石。", RealmType.DU_JIE),
        MaterialTemplate("万物归元铁", MaterialType.ORE, Quality.DIVINE, null, "万物归元之力铸就的铁。", RealmType.DU_JIE),
        MaterialTemplate("九天星铁", MaterialType.ORE, Quality.HEAVEN, ElementType.METAL, "九天星辰中提炼的铁。", RealmType.LIAN_XU),
    )

    // ── 妖兽材料 ──
    val monsterParts = listOf(
        // 凡品
        MaterialTemplate("妖狼牙", MaterialType.MONSTER, Quality.COMMON, ElementType.WOOD, "妖狼的獠牙。", RealmType.LIAN_QI),
        MaterialTemplate("蛇胆", MaterialType.MONSTER, Quality.COMMON, null, "妖蛇的胆。", RealmType.LIAN_QI),
        MaterialTemplate("灵狐尾", MaterialType.MONSTER, Quality.COMMON, ElementType.WIND, "灵狐的尾巴。", RealmType.LIAN_QI),
        MaterialTemplate("妖兔角", MaterialType.MONSTER, Quality.COMMON, ElementType.WOOD, "妖兔的角。", RealmType.LIAN_QI),
        // 灵品
        MaterialTemplate("妖丹碎片", MaterialType.MONSTER, Quality.SPIRIT, null, "筑基期妖兽的妖丹碎片。", RealmType.ZHU_JI),
        MaterialTemplate("火蜥蜴鳞", MaterialType.MONSTER, Quality.SPIRIT, ElementType.FIRE, "火蜥蜴的鳞片。", RealmType.ZHU_JI),
        MaterialTemplate("冰蚕丝", MaterialType.MONSTER, Quality.SPIRIT, ElementType.ICE, "冰蚕吐出的丝。", RealmType.ZHU_JI),
        MaterialTemplate("玄龟甲", MaterialType.MONSTER, Quality.SPIRIT, ElementType.EARTH, "玄龟的甲壳。", RealmType.ZHU_JI),
        // 玄品
        MaterialTemplate("完整妖丹", MaterialType.MONSTER, Quality.MYSTIC, null, "金丹期妖兽的完整妖丹。", RealmType.JIN_DAN),
        MaterialTemplate("蛟龙角", MaterialType.MONSTER, Quality.MYSTIC, ElementType.WATER, "蛟龙的角。", RealmType.JIN_DAN),
        MaterialTemplate("雷鹏羽", MaterialType.MONSTER, Quality.MYSTIC, ElementType.THUNDER, "雷鹏的羽毛。", RealmType.JIN_DAN),
        MaterialTemplate("火鸦内丹", MaterialType.MONSTER, Quality.MYSTIC, ElementType.FIRE, "火鸦的内丹。", RealmType.JIN_DAN),
        // 真品
        MaterialTemplate("龙鳞", MaterialType.MONSTER, Quality.TRUE, ElementType.WATER, "真龙鳞片。", RealmType.YUAN_YING),
        MaterialTemplate("凤羽", MaterialType.MONSTER, Quality.TRUE, ElementType.FIRE, "凤凰羽毛。", RealmType.YUAN_YING),
        MaterialTemplate("麒麟血", MaterialType.MONSTER, Quality.TRUE, ElementType.FIRE, "麒麟之血。", RealmType.YUAN_YING),
        // 地品
        MaterialTemplate("白虎骨", MaterialType.MONSTER, Quality.EARTH, ElementType.METAL, "白虎之骨。", RealmType.HUA_SHEN),
        MaterialTemplate("玄武甲片", MaterialType.MONSTER, Quality.EARTH, ElementType.WATER, "玄武甲壳碎片。", RealmType.HUA_SHEN),
        // 天品
        MaterialTemplate("虚空鲸油", MaterialType.MONSTER, Quality.HEAVEN, null, "虚空鲸的油脂。", RealmType.LIAN_XU),
        MaterialTemplate("天凤精血", MaterialType.MONSTER, Quality.HEAVEN, ElementType.FIRE, "天凤的精血。", RealmType.LIAN_XU),
        // 仙品
        MaterialTemplate("混沌兽角", MaterialType.MONSTER, Quality.IMMORTAL, null, "混沌巨兽的角。", RealmType.HE_TI),
        MaterialTemplate("天道兽骨", MaterialType.MONSTER, Quality.IMMORTAL, null, "天道之兽的骨骼。", RealmType.DA_CHENG),
        // 神品
        MaterialTemplate("创世龙髓", MaterialType.MONSTER, Quality.DIVINE, null, "创世龙族的骨髓。", RealmType.DU_JIE),
        // 补充高阶妖兽材料
        MaterialTemplate("朱雀翎", MaterialType.MONSTER, Quality.EARTH, ElementType.FIRE, "朱雀的尾翎。", RealmType.HUA_SHEN),
        MaterialTemplate("祖龙逆鳞", MaterialType.MONSTER, Quality.IMMORTAL, ElementType.WATER, "祖龙颈下逆鳞。", RealmType.HE_TI),
        MaterialTemplate("鲲鹏真羽", MaterialType.MONSTER, Quality.IMMORTAL, ElementType.WIND, "鲲鹏的本命真羽。", RealmType.HE_TI),
        MaterialTemplate("天道麒麟角", MaterialType.MONSTER, Quality.IMMORTAL, null, "天道麒麟的独角。", RealmType.DA_CHENG),
        MaterialTemplate("灭世魔蛟骨", MaterialType.MONSTER, Quality.IMMORTAL, null, "灭世魔蛟的骨骼。", RealmType.DA_CHENG),
        MaterialTemplate("创世凤髓", MaterialType.MONSTER, Quality.DIVINE, ElementType.FIRE, "创世凤凰的精髓。", RealmType.DU_JIE),
        MaterialTemplate("太初龙珠", MaterialType.MONSTER, Quality.DIVINE, null, "太初龙族的内珠。", RealmType.DU_JIE),
        MaterialTemplate("九幽冥蛇胆", MaterialType.MONSTER, Quality.HEAVEN, ElementType.YIN, "九幽冥蛇的蛇胆。", RealmType.LIAN_XU),
    )

    // ── 天材地宝 ──
    val tcdb = listOf(
        MaterialTemplate("灵泉之水", MaterialType.TCDB, Quality.SPIRIT, ElementType.WATER, "天然灵泉中涌出的灵水。", RealmType.ZHU_JI),
        MaterialTemplate("地心之火", MaterialType.TCDB, Quality.SPIRIT, ElementType.FIRE, "地底深处凝聚的灵火。", RealmType.ZHU_JI),
        MaterialTemplate("天雷精华", MaterialType.TCDB, Quality.MYSTIC, ElementType.THUNDER, "天劫雷云中凝聚的精华。", RealmType.JIN_DAN),
        MaterialTemplate("极寒冰髓", MaterialType.TCDB, Quality.MYSTIC, ElementType.ICE, "极地深处的冰髓。", RealmType.JIN_DAN),
        MaterialTemplate("星辰之泪", MaterialType.TCDB, Quality.EARTH, null, "陨落星辰的精华凝结。", RealmType.HUA_SHEN),
        MaterialTemplate("日月精华", MaterialType.TCDB, Quality.EARTH, null, "日月之力的精华。", RealmType.HUA_SHEN),
        MaterialTemplate("虚空之尘", MaterialType.TCDB, Quality.HEAVEN, null, "虚空裂缝中飘散的微尘。", RealmType.LIAN_XU),
        MaterialTemplate("混沌之息", MaterialType.TCDB, Quality.HEAVEN, null, "混沌中弥漫的气息。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙紫气", MaterialType.TCDB, Quality.IMMORTAL, null, "鸿蒙初开时的紫气。", RealmType.HE_TI),
        MaterialTemplate("天道法则碎片", MaterialType.TCDB, Quality.IMMORTAL, null, "天道法则的碎片。", RealmType.DA_CHENG),
        MaterialTemplate("创世之源", MaterialType.TCDB, Quality.DIVINE, null, "创世之力的本源。", RealmType.DU_JIE),
        MaterialTemplate("灵脉石乳", MaterialType.TCDB, Quality.COMMON, ElementType.EARTH, "灵脉中渗出的石乳。", RealmType.LIAN_QI),
        MaterialTemplate("天地灵露", MaterialType.TCDB, Quality.COMMON, null, "天地灵气凝结的露水。", RealmType.LIAN_QI),
        MaterialTemplate("紫气凝珠", MaterialType.TCDB, Quality.COMMON, null, "紫气凝聚而成的珠子。", RealmType.LIAN_QI),
        MaterialTemplate("万年地火", MaterialType.TCDB, Quality.SPIRIT, ElementType.FIRE, "地底万年不灭的灵火。", RealmType.ZHU_JI),
        MaterialTemplate("星辉凝液", MaterialType.TCDB, Quality.MYSTIC, null, "星辰光辉凝结的液体。", RealmType.JIN_DAN),
        MaterialTemplate("天地灵髓", MaterialType.TCDB, Quality.TRUE, null, "天地间最纯粹的灵髓。", RealmType.YUAN_YING),
        MaterialTemplate("九天玄露", MaterialType.TCDB, Quality.TRUE, null, "九天之上降下的玄露。", RealmType.YUAN_YING),
        MaterialTemplate("龙脉灵泉", MaterialType.TCDB, Quality.TRUE, ElementType.WATER, "龙脉中涌出的灵泉。", RealmType.YUAN_YING),
        MaterialTemplate("太极阴阳泉", MaterialType.TCDB, Quality.EARTH, null, "蕴含阴阳之力的灵泉。", RealmType.HUA_SHEN),
        MaterialTemplate("虚空灵髓", MaterialType.TCDB, Quality.HEAVEN, null, "虚空深处凝结的灵髓。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙灵泉", MaterialType.TCDB, Quality.IMMORTAL, null, "鸿蒙之力化成的灵泉。", RealmType.HE_TI),
        MaterialTemplate("造化源液", MaterialType.TCDB, Quality.IMMORTAL, null, "造化之力化成的源液。", RealmType.HE_TI),
        MaterialTemplate("天道灵泉", MaterialType.TCDB, Quality.IMMORTAL, null, "天道之力化成的灵泉。", RealmType.DA_CHENG),
        MaterialTemplate("万法归一滴", MaterialType.TCDB, Quality.IMMORTAL, null, "万法归一凝聚的一滴。", RealmType.DA_CHENG),
        MaterialTemplate("混沌本源", MaterialType.TCDB, Quality.DIVINE, null, "混沌之力的本源。", RealmType.DU_JIE),
        MaterialTemplate("天地母气", MaterialType.TCDB, Quality.DIVINE, null, "天地初开时的母气。", RealmType.DU_JIE),
    )

    // ── 辅材（炼丹/炼器辅助） ──
    val auxiliaries = listOf(
        MaterialTemplate("灵炭", MaterialType.AUX, Quality.COMMON, ElementType.FIRE, "炼丹炼器用的基础灵炭。", RealmType.LIAN_QI),
        MaterialTemplate("丹砂", MaterialType.AUX, Quality.COMMON, ElementType.FIRE, "炼丹常用丹砂。", RealmType.LIAN_QI),
        MaterialTemplate("灵泉水", MaterialType.AUX, Quality.COMMON, ElementType.WATER, "基础炼丹用水。", RealmType.LIAN_QI),
        MaterialTemplate("聚灵粉", MaterialType.AUX, Quality.SPIRIT, null, "可聚拢灵气的粉末。", RealmType.ZHU_JI),
        MaterialTemplate("灵纹墨", MaterialType.AUX, Quality.MYSTIC, null, "绘制灵纹的墨。", RealmType.JIN_DAN),
        MaterialTemplate("凝丹液", MaterialType.AUX, Quality.MYSTIC, null, "帮助丹药凝结的液体。", RealmType.JIN_DAN),
        MaterialTemplate("化灵粉", MaterialType.AUX, Quality.TRUE, null, "可化灵气为实质。", RealmType.YUAN_YING),
        MaterialTemplate("定魂砂", MaterialType.AUX, Quality.TRUE, null, "稳定灵魂的灵砂。", RealmType.YUAN_YING),
        MaterialTemplate("聚元灵膏", MaterialType.AUX, Quality.TRUE, null, "聚拢元气的灵膏。", RealmType.YUAN_YING),
        MaterialTemplate("天火精华", MaterialType.AUX, Quality.EARTH, ElementType.FIRE, "天火凝聚的精华。", RealmType.HUA_SHEN),
        MaterialTemplate("虚空凝液", MaterialType.AUX, Quality.HEAVEN, null, "虚空之力凝结的液体。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙灵液", MaterialType.AUX, Quality.IMMORTAL, null, "鸿蒙之力化成的灵液。", RealmType.HE_TI),
        MaterialTemplate("天道结晶", MaterialType.AUX, Quality.DIVINE, null, "天道之力的结晶。", RealmType.DU_JIE),
        // 补充品阶辅材
        MaterialTemplate("净灵水", MaterialType.AUX, Quality.SPIRIT, ElementType.WATER, "净化灵气的灵水。", RealmType.ZHU_JI),
        MaterialTemplate("固元胶", MaterialType.AUX, Quality.SPIRIT, ElementType.EARTH, "稳固元气灵胶。", RealmType.ZHU_JI),
        MaterialTemplate("灵纹砂", MaterialType.AUX, Quality.MYSTIC, null, "刻画灵纹的灵砂。", RealmType.JIN_DAN),
        MaterialTemplate("炼天炉灰", MaterialType.AUX, Quality.EARTH, ElementType.FIRE, "炼天炉中的灵灰。", RealmType.HUA_SHEN),
        MaterialTemplate("万灵凝膏", MaterialType.AUX, Quality.EARTH, null, "万灵之力凝聚的膏。", RealmType.HUA_SHEN),
        MaterialTemplate("虚空灵粉", MaterialType.AUX, Quality.HEAVEN, null, "虚空之力研磨的灵粉。", RealmType.LIAN_XU),
        MaterialTemplate("星辰凝液", MaterialType.AUX, Quality.HEAVEN, null, "星辰之力凝结的液体。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙灵砂", MaterialType.AUX, Quality.IMMORTAL, null, "鸿蒙之力化成的灵砂。", RealmType.HE_TI),
        MaterialTemplate("造化灵泥", MaterialType.AUX, Quality.IMMORTAL, null, "造化之力化成的灵泥。", RealmType.HE_TI),
        MaterialTemplate("天道灵胶", MaterialType.AUX, Quality.IMMORTAL, null, "天道之力化成的灵胶。", RealmType.DA_CHENG),
        MaterialTemplate("万法凝晶", MaterialType.AUX, Quality.IMMORTAL, null, "万法之力凝聚的结晶。", RealmType.DA_CHENG),
        MaterialTemplate("不灭灵炭", MaterialType.AUX, Quality.IMMORTAL, ElementType.FIRE, "永不熄灭的灵炭。", RealmType.DA_CHENG),
        MaterialTemplate("混沌灵液", MaterialType.AUX, Quality.DIVINE, null, "混沌之力化成的灵液。", RealmType.DU_JIE),
        MaterialTemplate("创世灵砂", MaterialType.AUX, Quality.DIVINE, null, "创世之力化成的灵砂。", RealmType.DU_JIE),
    )

    // ── 残篇功法/招式（推演用素材） ──
    val gongfaManuals = listOf(
        // 凡品功法
        MaterialTemplate("基础吐纳诀", MaterialType.GONGFA_MANUAL, Quality.COMMON, null, "基础修炼功法。", RealmType.LIAN_QI),
        MaterialTemplate("清心诀", MaterialType.GONGFA_MANUAL, Quality.COMMON, null, "清心凝神的功法。", RealmType.LIAN_QI),
        // 灵品功法
        MaterialTemplate("五行归元诀", MaterialType.GONGFA_MANUAL, Quality.SPIRIT, null, "五行属性归一功法。", RealmType.ZHU_JI),
        MaterialTemplate("紫气东来功", MaterialType.GONGFA_MANUAL, Quality.SPIRIT, null, "紫气修炼之法。", RealmType.ZHU_JI),
        // 玄品功法
        MaterialTemplate("九转玄功", MaterialType.GONGFA_MANUAL, Quality.MYSTIC, null, "九转修炼之法。", RealmType.JIN_DAN),
        // 真品功法
        MaterialTemplate("太乙真经残卷", MaterialType.GONGFA_MANUAL, Quality.TRUE, null, "太乙真经残缺卷。", RealmType.YUAN_YING),
        MaterialTemplate("混元功", MaterialType.GONGFA_MANUAL, Quality.TRUE, null, "混元之力修炼法。", RealmType.YUAN_YING),
        // 地品功法
        MaterialTemplate("天罡三十六法", MaterialType.GONGFA_MANUAL, Quality.EARTH, null, "天罡之法。", RealmType.HUA_SHEN),
        MaterialTemplate("地煞七十二变", MaterialType.GONGFA_MANUAL, Quality.EARTH, null, "地煞变化之法。", RealmType.HUA_SHEN),
        MaterialTemplate("大日如来功", MaterialType.GONGFA_MANUAL, Quality.EARTH, ElementType.FIRE, "大日如来修炼之法。", RealmType.HUA_SHEN),
        // 天品功法
        MaterialTemplate("太上感应篇", MaterialType.GONGFA_MANUAL, Quality.HEAVEN, null, "太上老君感应之法。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙大道经", MaterialType.GONGFA_MANUAL, Quality.HEAVEN, null, "鸿蒙大道修炼法。", RealmType.LIAN_XU),
        MaterialTemplate("太虚化形诀", MaterialType.GONGFA_MANUAL, Quality.HEAVEN, null, "太虚化形修炼之法。", RealmType.LIAN_XU),
        // 仙品功法
        MaterialTemplate("天道真经", MaterialType.GONGFA_MANUAL, Quality.IMMORTAL, null, "天道之力的修炼真经。", RealmType.HE_TI),
        MaterialTemplate("造化天书", MaterialType.GONGFA_MANUAL, Quality.IMMORTAL, null, "造化之力的天书。", RealmType.DA_CHENG),
        // 神品功法
        MaterialTemplate("创世纪", MaterialType.GONGFA_MANUAL, Quality.DIVINE, null, "创世之力的终极功法。", RealmType.DU_JIE),
        // 补充品阶功法
        MaterialTemplate("引气归元诀", MaterialType.GONGFA_MANUAL, Quality.COMMON, null, "引气入体归元之法。", RealmType.LIAN_QI),
        MaterialTemplate("太初养气篇", MaterialType.GONGFA_MANUAL, Quality.SPIRIT, null, "太初养气修炼之法。", RealmType.ZHU_JI),
        MaterialTemplate("乾坤大法", MaterialType.GONGFA_MANUAL, Quality.MYSTIC, null, "乾坤之力修炼大法。", RealmType.JIN_DAN),
        MaterialTemplate("阴阳化生诀", MaterialType.GONGFA_MANUAL, Quality.MYSTIC, null, "阴阳化生修炼之法。", RealmType.JIN_DAN),
        MaterialTemplate("天道筑基篇", MaterialType.GONGFA_MANUAL, Quality.TRUE, null, "天道筑基修炼之法。", RealmType.YUAN_YING),
        MaterialTemplate("万法归宗经", MaterialType.GONGFA_MANUAL, Quality.IMMORTAL, null, "万法归宗修炼真经。", RealmType.HE_TI),
        MaterialTemplate("造化玄功", MaterialType.GONGFA_MANUAL, Quality.IMMORTAL, null, "造化之力玄妙功法。", RealmType.HE_TI),
        MaterialTemplate("天道无极功", MaterialType.GONGFA_MANUAL, Quality.IMMORTAL, null, "天道无极修炼功法。", RealmType.DA_CHENG),
        MaterialTemplate("混沌衍天诀", MaterialType.GONGFA_MANUAL, Quality.IMMORTAL, null, "混沌衍天修炼之法。", RealmType.DA_CHENG),
        MaterialTemplate("万物归元经", MaterialType.GONGFA_MANUAL, Quality.DIVINE, null, "万物归元终极功法。", RealmType.DU_JIE),
        MaterialTemplate("天地同寿功", MaterialType.GONGFA_MANUAL, Quality.DIVINE, null, "天地同寿修炼之法。", RealmType.DU_JIE),
    )

    /**
     * Skill scrolls use MaterialType.SKILL_MANUAL, a separate type from the gongfa list above, so
     * a type filter for one never returns the other. In the gongfa list only 大日如来功 carries an
     * element, but 17 of the 27 skills here name one. The comments group the entries by rank, but
     * the supplementary tail mixes ranks, so list order is not rank order. randomMaterial with
     * type SKILL_MANUAL draws from these entries and from the generated 灵术战卷 entries of every
     * band, including their four suffixed variants.
     */
    val skillManuals = listOf(
        // 凡品技能
        MaterialTemplate("基础剑诀", MaterialType.SKILL_MANUAL, Quality.COMMON, ElementType.METAL, "基础剑术秘籍。", RealmType.LIAN_QI),
        MaterialTemplate("火球术卷轴", MaterialType.SKILL_MANUAL, Quality.COMMON, ElementType.FIRE, "基础火系法术。", RealmType.LIAN_QI),
        MaterialTemplate("水盾术", MaterialType.SKILL_MANUAL, Quality.COMMON, ElementType.WATER, "基础水系防御术。", RealmType.LIAN_QI),
        // 灵品技能
        MaterialTemplate("雷击术秘卷", MaterialType.SKILL_MANUAL, Quality.SPIRIT, ElementType.THUNDER, "雷系攻击秘术。", RealmType.ZHU_JI),
        MaterialTemplate("冰封术", MaterialType.SKILL_MANUAL, Quality.SPIRIT, ElementType.ICE, "冰系控制术。", RealmType.ZHU_JI),
        MaterialTemplate("风刃术", MaterialType.SKILL_MANUAL, Quality.SPIRIT, ElementType.WIND, "风系攻击术。", RealmType.ZHU_JI),
        // 玄品技能
        MaterialTemplate("天雷诀", MaterialType.SKILL_MANUAL, Quality.MYSTIC, ElementType.THUNDER, "强力雷系攻击术。", RealmType.JIN_DAN),
        MaterialTemplate("烈焰焚天", MaterialType.SKILL_MANUAL, Quality.MYSTIC, ElementType.FIRE, "火系群攻术。", RealmType.JIN_DAN),
        // 真品技能
        MaterialTemplate("玄冰封印", MaterialType.SKILL_MANUAL, Quality.TRUE, ElementType.ICE, "强力冰系封印术。", RealmType.YUAN_YING),
        MaterialTemplate("万剑归宗剑谱", MaterialType.SKILL_MANUAL, Quality.TRUE, ElementType.METAL, "元婴期剑修群攻剑术残篇。", RealmType.YUAN_YING),
        // 地品技能
        MaterialTemplate("九天雷罚", MaterialType.SKILL_MANUAL, Quality.EARTH, ElementType.THUNDER, "九天之力雷罚。", RealmType.HUA_SHEN),
        MaterialTemplate("五行灭绝", MaterialType.SKILL_MANUAL, Quality.EARTH, null, "五行之力灭绝一切。", RealmType.HUA_SHEN),
        MaterialTemplate("天火燎原", MaterialType.SKILL_MANUAL, Quality.EARTH, ElementType.FIRE, "天火燎原焚尽万物。", RealmType.HUA_SHEN),
        // 天品技能
        MaterialTemplate("天罡剑阵", MaterialType.SKILL_MANUAL, Quality.HEAVEN, ElementType.METAL, "天罡之力剑阵。", RealmType.LIAN_XU),
        MaterialTemplate("混沌雷劫", MaterialType.SKILL_MANUAL, Quality.HEAVEN, ElementType.THUNDER, "混沌之力雷劫。", RealmType.LIAN_XU),
        MaterialTemplate("太虚破灭掌", MaterialType.SKILL_MANUAL, Quality.HEAVEN, null, "太虚破灭掌法。", RealmType.LIAN_XU),
        // 仙品技能
        MaterialTemplate("天道审判", MaterialType.SKILL_MANUAL, Quality.IMMORTAL, null, "天道之力审判。", RealmType.HE_TI),
        // 神品技能
        MaterialTemplate("创世之光", MaterialType.SKILL_MANUAL, Quality.DIVINE, null, "创世之力终极术法。", RealmType.DU_JIE),
        // 补充品阶技能
        MaterialTemplate("万剑诀", MaterialType.SKILL_MANUAL, Quality.MYSTIC, ElementType.METAL, "万剑齐发的剑诀。", RealmType.JIN_DAN),
        MaterialTemplate("乾坤大挪移", MaterialType.SKILL_MANUAL, Quality.TRUE, null, "乾坤之力挪移术法。", RealmType.YUAN_YING),
        MaterialTemplate("天地法相", MaterialType.SKILL_MANUAL, Quality.IMMORTAL, null, "凝聚天地法相之术。", RealmType.HE_TI),
        MaterialTemplate("混沌灭世拳", MaterialType.SKILL_MANUAL, Quality.IMMORTAL, null, "混沌之力灭世拳法。", RealmType.HE_TI),
        MaterialTemplate("天道轮回掌", MaterialType.SKILL_MANUAL, Quality.IMMORTAL, null, "天道轮回掌法。", RealmType.DA_CHENG),
        MaterialTemplate("万法归一剑", MaterialType.SKILL_MANUAL, Quality.IMMORTAL, ElementType.METAL, "万法归一剑术。", RealmType.DA_CHENG),
        MaterialTemplate("造化神雷", MaterialType.SKILL_MANUAL, Quality.IMMORTAL, ElementType.THUNDER, "造化之力神雷术法。", RealmType.DA_CHENG),
        MaterialTemplate("混沌寂灭", MaterialType.SKILL_MANUAL, Quality.DIVINE, null, "混沌寂灭终极术法。", RealmType.DU_JIE),
        MaterialTemplate("天地同灭", MaterialType.SKILL_MANUAL, Quality.DIVINE, null, "天地同灭终极术法。", RealmType.DU_JIE),
    )

    // ── 古籍 ──
    val ancientManuals = listOf(
        // 残破古籍
        MaterialTemplate("残破古籍", MaterialType.MANUAL, Quality.COMMON, null, "年代久远的残破古籍。", RealmType.LIAN_QI),
        MaterialTemplate("上古竹简", MaterialType.MANUAL, Quality.SPIRIT, null, "上古时期流传的竹简。", RealmType.ZHU_JI),
        MaterialTemplate("仙人手札", MaterialType.MANUAL, Quality.TRUE, null, "仙人留下的手札。", RealmType.YUAN_YING),
        MaterialTemplate("远古石碑拓印", MaterialType.MANUAL, Quality.MYSTIC, null, "远古石碑的拓印。", RealmType.JIN_DAN),
        MaterialTemplate("上古神文", MaterialType.MANUAL, Quality.EARTH, null, "上古神族文字。", RealmType.HUA_SHEN),
        MaterialTemplate("太古天书残页", MaterialType.MANUAL, Quality.HEAVEN, null, "太古天书残页。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙石板", MaterialType.MANUAL, Quality.IMMORTAL, null, "鸿蒙时期的石板。", RealmType.HE_TI),
        MaterialTemplate("创世神碑", MaterialType.MANUAL, Quality.DIVINE, null, "创世神留下的碑文。", RealmType.DU_JIE),
        // 补充古籍
        MaterialTemplate("远古残卷", MaterialType.MANUAL, Quality.COMMON, null, "远古时期遗留的残卷。", RealmType.LIAN_QI),
        MaterialTemplate("上古修真录", MaterialType.MANUAL, Quality.SPIRIT, null, "上古修真者的记录。", RealmType.ZHU_JI),
        MaterialTemplate("仙魔战场图录", MaterialType.MANUAL, Quality.MYSTIC, null, "仙魔大战的战场图录。", RealmType.JIN_DAN),
        MaterialTemplate("太古秘闻录", MaterialType.MANUAL, Quality.TRUE, null, "太古时期的秘闻记载。", RealmType.YUAN_YING),
        MaterialTemplate("远古神魔志", MaterialType.MANUAL, Quality.EARTH, null, "远古神魔的传记。", RealmType.HUA_SHEN),
        MaterialTemplate("太古仙域图", MaterialType.MANUAL, Quality.HEAVEN, null, "太古仙域的地图。", RealmType.LIAN_XU),
        MaterialTemplate("鸿蒙纪事", MaterialType.MANUAL, Quality.IMMORTAL, null, "鸿蒙时期的纪事。", RealmType.HE_TI),
        MaterialTemplate("天道秘典", MaterialType.MANUAL, Quality.IMMORTAL, null, "天道之力的秘典。", RealmType.DA_CHENG),
        MaterialTemplate("万界通史", MaterialType.MANUAL, Quality.IMMORTAL, null, "万界历史的通史。", RealmType.DA_CHENG),
        MaterialTemplate("创世天书", MaterialType.MANUAL, Quality.DIVINE, null, "创世之力的天书。", RealmType.DU_JIE),
    )

    // ── 全量材料列表 ──
    val allMaterials: List<MaterialTemplate> = (
        // 基础材料
        herbs + ores + monsterParts + tcdb + auxiliaries + gongfaManuals + skillManuals +
        // 古籍
        ancientManuals
    ) + generatedMaterials().flatMap { template ->
        // 每种生成材料再派生四种变体
        listOf(
            template,
            template.copy(name = template.name + "·碎片"),
            template.copy(name = template.name + "·精粹"),
            template.copy(name = template.name + "·灵核"),
            template.copy(name = template.name + "·古残"),
        )
    }

    // 每个境界对应固定品级和品级名称
    private data class GeneratedMaterialBand(val code: String, val realm: RealmType, val quality: Quality, val title: String)

    // 生成材料的基础品类
    private data class GeneratedMaterialSeed(
        val code: String,
        val name: String,
        val type: MaterialType,
        val element: ElementType?,
        val description: String,
    )

    /**
     * 按境界生成的分层材料：每个境界与每种基础品类组合
     */
    private fun generatedMaterials(): List<MaterialTemplate> {
        /**
         * Each band ties one realm to the fixed rank and title prefix that its generated materials
         * receive, so for generated entries rank follows realm exactly. HE_TI and DA_CHENG both
         * map to IMMORTAL. A rank ceiling of IMMORTAL in randomMaterial therefore admits both
         * bands, while a realm filter can still separate them. Their titles, 仙品 and 道品, keep the
         * generated names distinct. The order of this list sets the order of generated entries in
         * allMaterials, with LIAN_QI first. These lists are rebuilt on every call, but this
         * private function is called only while allMaterials is being initialized.
         */
        val bands = listOf(
            GeneratedMaterialBand("lq", RealmType.LIAN_QI, Quality.COMMON, "凡品"),
            GeneratedMaterialBand("zj", RealmType.ZHU_JI, Quality.SPIRIT, "灵品"),
            GeneratedMaterialBand("jd", RealmType.JIN_DAN, Quality.MYSTIC, "玄品"),
            GeneratedMaterialBand("yy", RealmType.YUAN_YING, Quality.TRUE, "真品"),
            GeneratedMaterialBand("hs", RealmType.HUA_SHEN, Quality.EARTH, "地品"),
            GeneratedMaterialBand("lx", RealmType.LIAN_XU, Quality.HEAVEN, "天品"),
            GeneratedMaterialBand("ht", RealmType.HE_TI, Quality.IMMORTAL, "仙品"),
            GeneratedMaterialBand("dc", RealmType.DA_CHENG, Quality.IMMORTAL, "道品"),
            GeneratedMaterialBand("dj", RealmType.DU_JIE, Quality.DIVINE, "神品"),
        )

        // 每个境界生成 14 种基础品类 = 9 × 14 = 126 种生成材料
        val seeds = listOf(
            GeneratedMaterialSeed("wood_herb", "青木灵芝", MaterialType.HERB, ElementType.WOOD, "木行丹药主材。"),
            GeneratedMaterialSeed("fire_herb", "赤焰莲心", MaterialType.HERB, ElementType.FIRE, "火行丹药主材。"),
            GeneratedMaterialSeed("water_herb", "寒潭雪莲", MaterialType.HERB, ElementType.WATER, "水行恢复丹材。"),
            GeneratedMaterialSeed("metal_ore", "庚金矿髓", MaterialType.ORE, ElementType.METAL, "金行炼器矿材。"),
            GeneratedMaterialSeed("earth_ore", "厚土玄砂", MaterialType.ORE, ElementType.EARTH, "土行防具矿材。"),
            GeneratedMaterialSeed("thunder_ore", "雷纹晶砂", MaterialType.ORE, ElementType.THUNDER, "雷行法器矿材。"),
            GeneratedMaterialSeed("monster_bone", "妖兽灵骨", MaterialType.MONSTER, null, "炼器与炼丹通用妖兽材料。"),
            GeneratedMaterialSeed("monster_core", "妖丹碎核", MaterialType.MONSTER, null, "蕴含妖力的核心材料。"),
            GeneratedMaterialSeed("tcdb_yang", "太阳精粹", MaterialType.TCDB, ElementType.FIRE, "天地宝材，偏向爆发。"),
            GeneratedMaterialSeed("tcdb_yin", "太阴凝露", MaterialType.TCDB, ElementType.YIN, "天地宝材，偏向恢复。"),
            GeneratedMaterialSeed("aux_powder", "引灵粉", MaterialType.AUX, null, "炼丹炼器辅材。"),
            GeneratedMaterialSeed("aux_ink", "符纹墨", MaterialType.AUX, null, "铭刻阵纹辅材。"),
            GeneratedMaterialSeed("manual_gongfa", "五行归元诀残页", MaterialType.GONGFA_MANUAL, null, "可用于推演功法的残页。"),
            GeneratedMaterialSeed("manual_skill", "灵术战卷", MaterialType.SKILL_MANUAL, null, "可用于推演战斗技能的卷页。"),
        )

        /**
         * Builds the band-by-seed cross product in band-major order: all fourteen seeds for the
         * first band, then all fourteen for the next, giving 9 × 14 = 126 templates. type and
         * element come from the seed; rank and realm come from the band. For example, band 灵品
         * (ZHU_JI, SPIRIT) with seed 赤焰莲心 produces a template named 灵品赤焰莲心, with type HERB and
         * element FIRE. Its description is the realm's label, then 层次的, then 火行丹药主材。. allMaterials
         * then adds four suffixed copies of each template, so this generated family contributes
         * 630 entries in total.
         */
        return bands.flatMap { band ->
            seeds.map { seed ->
                MaterialTemplate(
                    name = "${band.title}${seed.name}",
                    type = seed.type,
                    rank = band.quality,
                    element = seed.element,
                    description = "${band.realm.label}层次的${seed.description}",
                    realm = band.realm,
                )
            }
        }
    }

    /**
     * Picks one catalog entry, optionally limited to one type and to a rank ceiling. Realm plays
     * no part here; the realm queries below handle that. A null type accepts every type, and the
     * default ceiling is DIVINE. rng is multiplied by the candidate count. The default Math.random
     * returns values in [0, 1), which gives every candidate entry equal odds. Suffixed variants
     * are separate entries, so a generated base together with its four copies is five times as
     * likely to be drawn as a single hand-written entry that passes the same filter.
     */
    fun randomMaterial(
        type: MaterialType? = null,
        maxRank: Quality = Quality.DIVINE,
        rng: () -> Double = { Math.random() },
    ): MaterialTemplate {
        // Both conditions must hold. The rank test is inclusive and has no lower bound, so maxRank
        // = MYSTIC still returns COMMON and SPIRIT entries. The comparison uses each Quality's
        // order property rather than its enum position. Each call scans the whole combined list
        // and builds a new list, so allMaterials itself is never modified.
        val pool = allMaterials.filter { mat ->
            (type == null || mat.type == type) && mat.rank.order <= maxRank.order
        }
        // 无匹配时退回全量材料
        val candidates = pool.ifEmpty { allMaterials }
        // Scales the random value to an index and truncates it toward zero. With 40 candidates,
        // rng 0.5 gives 20.0, which becomes index 20, and rng 0.999 gives 39.96, which becomes
        // index 39. The clamp handles sources that return values outside [0, 1): rng 1.0 gives 40,
        // clamped to 39, and a negative value clamps to 0. coerceIn would throw if candidates were
        // empty, but the fallback above always yields a non-empty list, because the hand-written
        // lists alone supply entries.
        val idx = (rng() * candidates.size).toInt().coerceIn(0, candidates.size - 1)
        // If the fallback was taken, this entry may have a different type, or a rank above
        // maxRank, so the filter's guarantees hold only when pool was non-empty. The returned
        // template is the same instance that allMaterials holds. Its properties are all val, so
        // any change has to be made through copy.
        return candidates[idx]
    }

    /**
     * 根据境界获取可用材料
     */
    fun getMaterialsByRealm(realm: RealmType): List<MaterialTemplate> =
        allMaterials.filter { it.realm.order <= realm.order }

    /**
     * 根据境界和类型获取材料
     */
    fun getMaterialsByTypeAndRealm(type: MaterialType, realm: RealmType): List<MaterialTemplate> =
        allMaterials.filter { it.type == type && it.realm.order <= realm.order }
}
