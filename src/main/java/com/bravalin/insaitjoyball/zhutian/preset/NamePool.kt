/*
 * Builds random flavour text for NPCs: given names, dao names, titles gated by realm, sect
 * origins, personalities and backgrounds. Every picker takes an `rng` that returns a Double, which
 * defaults to `Math.random()`. It scales that value by the list size, truncates it to an index and
 * clamps the index into range. `generateFullNpcName` puts a surname and given name together with a
 * dao name and title for higher realms. It draws from the one `rng` in a fixed order, so a
 * deterministic `rng` gives a repeatable name. The lists are read-only, and no picker keeps state
 * between calls.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * A singleton, so the pools are built once and shared by every caller.
 */
object NamePool {

    // ══════════════════════════════════════════════════════
    // 名字池
    // ══════════════════════════════════════════════════════

    val maleNames = listOf(
        "云川","天行","玄明","道衍","灵均","清虚","玄清","无极",
        "太虚","紫阳","青莲","苍穹","凌霄","墨渊","风眠","星辰",
        "浩然","逸仙","玄机","天机","飞白","子渊","长空","寂灭",
        "归尘","忘川","问天","破云","渡厄","鸣雷","寒江","孤舟",
        "断念","观澜","听涛","临渊","踏雪","寻梅","钓月","煮石",
        "参玄","悟真","守心","明性","见独","坐忘","朝彻","撄宁",
        "心斋","吾丧","伯阳","仲尼","叔敖","季札","子房","公瑾",
        "孔明","云长","翼德","奉先","子建","元亮","太白","子美",
        "摩诘","浩然","乐天","义山","牧之","飞卿","独步","乘风",
        "御虚","凌霄","破军","贪狼","七杀","紫微","天枢","天璇",
        "天玑","天权","玉衡","开阳","摇光","洞明","隐元","太白",
        "岁星","辰星","荧惑","镇星","勾陈","太乙","天一","玄武",
        "朱雀","白虎","青龙","麒麟",
    )

    /**
     * Indexed the same way as the male list, so the female pool must never be empty.
     */
    val femaleNames = listOf(
        "云裳","月华","灵犀","紫烟","青霜","素心","冰心","玉清",
        "玄女","仙音","瑶池","碧落","绛珠","飞雪","落英","凝霜",
        "含烟","若水","清漪","素衣","梦璃","灵砂","幽兰","晓月",
        "晴雪","雨薇","风铃","雪莲","梅影","竹韵","菊华","荷风",
        "柳依","桃夭","杏雨","梨云","樱落","碧瑶","清音","白露",
        "红叶","金铃","银霜","玉华","明珠","青鸾","彩蝶","紫鸢",
        "红袖","绿萝","采薇","蒹葭","关雎","桃之","灼灼","蓁蓁",
        "楚楚","依依","霏霏","漫漫","盈盈","皎皎","素素","淡淡",
        "青青","寂寂","冥冥","悠悠","迢迢","绵绵","霓裳","羽衣",
        "云锦","霞帔","凤冠","珠帘","玉簪","锦瑟","瑶琴","玉笛",
        // 文化类
        "知画","解语","闻香","识曲","善舞","工诗","能书","会弈",
        "晓春","知秋","惜花","怜月","听风","观雨","抚琴","弄箫",
        "品茗","焚香","插花","挂画",
    )

    // ══════════════════════════════════════════════════════
    // 称号池（按境界分级）
    // ══════════════════════════════════════════════════════

    data class TitleTier(val realmMin: RealmType?, val titles: List<String>)

    /**
     * Tiers are cumulative: a realm gets the titles of every tier whose `realmMin.order` is at or
     * below its own, and the null tier always qualifies.
     */
    val titleTiers = listOf(
        TitleTier(null, listOf("散修","道人")),
        TitleTier(RealmType.ZHU_JI, listOf("居士","行者","法师")),
        TitleTier(RealmType.JIN_DAN, listOf("真人","仙师","上人")),
        TitleTier(RealmType.YUAN_YING, listOf("尊师","长老","真君")),
        TitleTier(RealmType.HUA_SHEN, listOf("宗主","掌门","圣君")),
        TitleTier(RealmType.LIAN_XU, listOf("大能","圣人","天君")),
        TitleTier(RealmType.DA_CHENG, listOf("道祖","天尊","帝君")),
        TitleTier(RealmType.DU_JIE, listOf("仙君","星君","天帝")),
    )

    // ══════════════════════════════════════════════════════
    // 道号池
    // ══════════════════════════════════════════════════════

    val daoHaoPrefixes = listOf(
        "青云","紫霄","太虚","无极","玄天","碧落","幽冥","沧海",
        "烈阳","冰魄","金阙","玉清","赤霄","黄庭","白帝","黑水",
        "青木","朱明","太白","辰星","荧惑","岁星","镇星","太素",
        "太始","太初","太极","太易","冲虚","通玄","洞真","含光",
    )

    /**
     * A suffix is joined straight onto a prefix with no separator, for example "青云" + "子".
     */
    val daoHaoSuffixes = listOf(
        "子","道人","散人","居士","先生","山人","真人","上人",
        "主人","翁","生","君",
    )

    // ══════════════════════════════════════════════════════
    // 出身池
    // ══════════════════════════════════════════════════════

    val origins = listOf(
        "青云宗","紫霄宗","玄天宗","太虚门","无极宗","天机阁","万法宗",
        "归元山","灵霄宫","混沌圣地","九天仙域","昆仑山","蜀山",
        "峨眉山","龙虎山","蓬莱阁","方丈岛","瀛洲","须弥山","罗浮山",
        "碧游宫","玉虚宫","兜率宫","瑶池","广寒宫","紫府","玄都",
        "苍梧山","赤焰山","清风谷","明月湖","白云城","落星湖","铁剑山庄",
    )

    // ══════════════════════════════════════════════════════
    // 性格池
    // ══════════════════════════════════════════════════════

    val personalities = listOf(
        "沉稳内敛","洒脱不羁","温润如玉","冷若冰霜","豪迈奔放",
        "心思缜密","淡泊名利","争强好胜","随遇而安","执着坚定",
        "光明磊落","雷厉风行","深藏不露","锋芒毕露","外柔内刚",
        "耿直率真","圆滑世故","孤傲清高","热情似火","沉默寡言",
    )

    // ══════════════════════════════════════════════════════
    // 背景池
    // ══════════════════════════════════════════════════════

    val backgrounds = listOf(
        "自幼入山修行","本是凡人偶得机缘","出身修仙世家","流浪散修",
        "落难贵族之后","山野村夫悟道","转世重修","天降奇才",
        "废材逆袭","孤儿被收养","商贾之子弃商从道",
        "书生弃笔修道","将门之后","医者之后","铸剑师之后",
        "渔家少年","猎户之子","茶商之后","船家子弟","樵夫之后",
    )

    // ══════════════════════════════════════════════════════
    // 随机取名方法
    // ══════════════════════════════════════════════════════

    fun randomMaleName(rng: () -> Double = { Math.random() }): String =
        maleNames[(rng() * maleNames.size).toInt().coerceIn(0, maleNames.size - 1)]

    /**
     * Index example with 100 names: `rng` 0.999 gives 99.9, truncated to 99, and `rng` 1.0 gives
     * 100, clamped to 99. The clamp also catches a negative `rng` value.
     */
    fun randomFemaleName(rng: () -> Double = { Math.random() }): String =
        femaleNames[(rng() * femaleNames.size).toInt().coerceIn(0, femaleNames.size - 1)]

    fun randomTitleByRealm(realm: RealmType, rng: () -> Double = { Math.random() }): String {
        // Checking `realmMin` for null first lets the compiler smart-cast it to use `.order`. For
        // a realm whose order reaches `JIN_DAN` but not `YUAN_YING`, the pool is 2+3+3 = 8 titles.
        val eligible = titleTiers
            .filter { tier -> tier.realmMin == null || realm.order >= tier.realmMin.order }
            .flatMap { it.titles }
        if (eligible.isEmpty()) return "散修"
        // Every eligible title has the same chance, so higher realms dilute the low-tier titles
        // rather than dropping them.
        return eligible[(rng() * eligible.size).toInt().coerceIn(0, eligible.size - 1)]
    }

    fun randomDaoHao(rng: () -> Double = { Math.random() }): String {
        val prefix = daoHaoPrefixes[(rng() * daoHaoPrefixes.size).toInt().coerceIn(0, daoHaoPrefixes.size - 1)]
        // Takes a second, separate `rng` draw, so 32 prefixes × 12 suffixes give up to 384
        // combinations.
        val suffix = daoHaoSuffixes[(rng() * daoHaoSuffixes.size).toInt().coerceIn(0, daoHaoSuffixes.size - 1)]
        return prefix + suffix
    }

    fun generateFullNpcName(
        realm: RealmType,
        isMale: Boolean,
        rng: () -> Double = { Math.random() },
    ): String {
        // The 32 surnames are local and rebuilt on each call.
        val surnames = listOf("赵","钱","孙","李","周","吴","郑","王","冯","陈",
            "褚","卫","蒋","沈","韩","杨","朱","秦","尤","许",
            "何","吕","施","张","孔","曹","严","华","金","魏","陶","姜")
        // Draw order is surname, given name, dao name, then title; changing it changes the result
        // for a seeded `rng`.
        val surname = surnames[(rng() * surnames.size).toInt().coerceIn(0, surnames.size - 1)]
        val givenName = if (isMale) randomMaleName(rng) else randomFemaleName(rng)
        // Branches are tested from the highest threshold down, so `JIN_DAN` and above never falls
        // into the `ZHU_JI` case. With an `rng` that always returns 0.0 at such a realm, the
        // result is "赵云川·青云子(散修)".
        return when {
            realm.order >= RealmType.JIN_DAN.order ->
                "$surname$givenName·${randomDaoHao(rng)}(${randomTitleByRealm(realm, rng)})"
            // At `ZHU_JI` and up to just below `JIN_DAN`, only the dao name is added and no title
            // is drawn.
            realm.order >= RealmType.ZHU_JI.order ->
                "$surname$givenName·${randomDaoHao(rng)}"
            else -> "$surname$givenName"
        }
    }

    /**
     * Uses the same scale-truncate-clamp index as the other pickers, with a single `rng` draw.
     */
    fun randomOrigin(rng: () -> Double = { Math.random() }): String =
        origins[(rng() * origins.size).toInt().coerceIn(0, origins.size - 1)]

    fun randomPersonality(rng: () -> Double = { Math.random() }): String =
        personalities[(rng() * personalities.size).toInt().coerceIn(0, personalities.size - 1)]

    fun randomBackground(rng: () -> Double = { Math.random() }): String =
        backgrounds[(rng() * backgrounds.size).toInt().coerceIn(0, backgrounds.size - 1)]
}
