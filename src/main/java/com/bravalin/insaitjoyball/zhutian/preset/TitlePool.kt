/*
 * Holds a fixed, in-memory catalog of player titles, each pairing a Quality tier with exactly one
 * stat effect and a text description of how it is earned. The titles list is built once, when the
 * object is first used, and nothing here changes it afterward. getByQuality and getById are linear
 * scans over that list and return entries in declaration order. The nested enum names the kinds of
 * bonus and gives each a display label. The source and description fields are plain strings: no
 * code in this object checks unlock conditions or applies bonuses.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 称号池：25 个预制称号
 * 按品质分 5 组
 */
object TitlePool {

    /** 称号效果类型 */
    enum class TitleEffectType(val label: String) {
        /**
         * Each constant carries a Chinese display label. Adding or reordering constants changes
         * their ordinal values and the order of entries(), so append new kinds at the end when
         * order matters.
         */
        CULTIVATION_SPEED("修炼效率"),
        COMBAT_POWER("战力"),
        BOSS_DAMAGE("妖王伤害"),
        DUNGEON_RATING("秘境评级"),
        MARKET_DISCOUNT("市场折扣"),
        SECT_CONTRIBUTION("宗门贡献"),
        LUCK("气运"),
        OFFLINE_YIELD("离线收益"),
        BREAKTHROUGH_RATE("突破概率"),
        LIFESPAN("寿元")
    }

    /**
     * value and description are independent: no code links them, so editing one does not update
     * the other. For percentage kinds, value is a fraction, so 0.02 shows as +2%. LIFESPAN entries
     * use an absolute amount instead, so 50.0 shows as +50. MARKET_DISCOUNT values are stored as
     * positive fractions, such as 0.02, while their descriptions present them as a reduction
     * (-2%).
     */
    data class TitleEffect(
        val type: TitleEffectType,
        val value: Double,
        val description: String
    )

    /**
     * id is the key matched by getById and should stay unique across the list. quality is the
     * field getByQuality filters on. effect holds a single TitleEffect, so a title carries only
     * one effect type and one value, whatever its description text says.
     */
    data class Title(
        val id: String,
        val name: String,
        val description: String,
        val quality: Quality,
        val effect: TitleEffect,
        val source: String
    )

    /**
     * Entries are grouped by quality from COMMON up to HEAVEN, and both query functions keep this
     * order. Each id embeds its group name and a two-digit index, so title_spirit_07 is the
     * seventh SPIRIT entry. New titles should follow the same pattern and must not reuse an
     * existing id.
     */
    val titles: List<Title> = listOf(
        // ========== COMMON ==========
        Title(
            id = "title_common_01",
            name = "初入道途",
            description = "踏上修仙之路的第一步，道心初立，前路漫漫",
            quality = Quality.COMMON,
            effect = TitleEffect(TitleEffectType.CULTIVATION_SPEED, 0.02, "修炼效率+2%"),
            source = "创建角色自动获得"
        ),
        Title(
            id = "title_common_02",
            name = "灵谷行者",
            description = "行走于灵谷秘境之中，对秘境探索颇有心得",
            quality = Quality.COMMON,
            effect = TitleEffect(TitleEffectType.DUNGEON_RATING, 0.02, "秘境评级+2%"),
            source = "首次通关任意秘境"
        ),
        Title(
            id = "title_common_03",
            name = "坊市常客",
            description = "常驻坊市，深谙买卖之道，于商贾之间游刃有余",
            quality = Quality.COMMON,
            effect = TitleEffect(TitleEffectType.MARKET_DISCOUNT, 0.02, "市场折扣-2%"),
            source = "在市场累计消耗10000灵石"
        ),
        Title(
            id = "title_common_04",
            name = "宗门新秀",
            description = "初入宗门便展露头角，为宗门事务尽心尽力",
            quality = Quality.COMMON,
            effect = TitleEffect(TitleEffectType.SECT_CONTRIBUTION, 0.03, "宗门贡献+3%"),
            source = "加入宗门后贡献达100"
        ),
        Title(
            id = "title_common_05",
            name = "妖气初感",
            description = "初次感知妖气，对妖兽的弱点有了初步认识",
            quality = Quality.COMMON,
            effect = TitleEffect(TitleEffectType.BOSS_DAMAGE, 0.02, "妖王伤害+2%"),
            source = "首次击败妖王"
        ),
        Title(
            id = "title_common_06",
            name = "勤修不辍",
            description = "日复一日勤修苦练，纵使离线亦不曾懈怠",
            quality = Quality.COMMON,
            effect = TitleEffect(TitleEffectType.OFFLINE_YIELD, 0.02, "离线收益+2%"),
            source = "累计离线修炼时长达到24小时"
        ),

        // ========== SPIRIT ==========
        Title(
            id = "title_spirit_01",
            name = "灵根觉醒",
            description = "灵根之力觉醒，修炼速度大幅提升",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.CULTIVATION_SPEED, 0.04, "修炼效率+4%"),
            source = "灵根品质达到灵品"
        ),
        Title(
            id = "title_spirit_02",
            name = "秘境探索者",
            description = "深入秘境探索无数，对秘境法则了然于胸",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.DUNGEON_RATING, 0.04, "秘境评级+4%"),
            source = "累计通关秘境50次"
        ),
        Title(
            id = "title_spirit_03",
            name = "商道通达",
            description = "通达商道，于坊市之中如鱼得水，买卖皆有所得",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.MARKET_DISCOUNT, 0.03, "市场折扣-3%"),
            source = "在市场累计交易100次"
        ),
        Title(
            id = "title_spirit_04",
            name = "宗门栋梁",
            description = "宗门之中不可或缺的栋梁之才，贡献卓著",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.SECT_CONTRIBUTION, 0.05, "宗门贡献+5%"),
            source = "宗门贡献累计达到1000"
        ),
        Title(
            id = "title_spirit_05",
            name = "妖王克星",
            description = "斩杀妖王无数，妖王闻其名而胆寒",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.BOSS_DAMAGE, 0.04, "妖王伤害+4%"),
            source = "累计击败妖王20次"
        ),
        Title(
            id = "title_spirit_06",
            name = "命格初显",
            description = "命格之力初显端倪，气运渐有加身之兆",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.LUCK, 0.03, "气运+3%"),
            source = "获得灵品及以上命格"
        ),
        Title(
            id = "title_spirit_07",
            name = "长生可期",
            description = "修炼有成，寿元渐增，长生之路已现曙光",
            quality = Quality.SPIRIT,
            effect = TitleEffect(TitleEffectType.LIFESPAN, 50.0, "寿元+50"),
            source = "境界突破至筑基期"
        ),

        // ========== MYSTIC ==========
        Title(
            id = "title_mystic_01",
            name = "道心通明",
            description = "道心通明如镜，修炼无碍，进境神速",
            quality = Quality.MYSTIC,
            effect = TitleEffect(TitleEffectType.CULTIVATION_SPEED, 0.06, "修炼效率+6%"),
            source = "境界突破至金丹期"
        ),
        Title(
            id = "title_mystic_02",
            name = "秘境征服者",
            description = "征服无数秘境，所到之处皆可横行",
            quality = Quality.MYSTIC,
            effect = TitleEffect(TitleEffectType.DUNGEON_RATING, 0.06, "秘境评级+6%"),
            source = "累计通关秘境200次"
        ),
        Title(
            id = "title_mystic_03",
            name = "商贾之道",
            description = "深谙商贾之道，于市场之中呼风唤雨",
            quality = Quality.MYSTIC,
            effect = TitleEffect(TitleEffectType.MARKET_DISCOUNT, 0.05, "市场折扣-5%"),
            source = "在市场累计消耗100000灵石"
        ),
        Title(
            id = "title_mystic_04",
            name = "宗门长老",
            description = "位尊宗门长老，一言一行皆关乎宗门兴衰",
            quality = Quality.MYSTIC,
            effect = TitleEffect(TitleEffectType.SECT_CONTRIBUTION, 0.08, "宗门贡献+8%"),
            source = "宗门贡献累计达到5000"
        ),
        Title(
            id = "title_mystic_05",
            name = "屠妖勇士",
            description = "斩妖无数，勇冠三军，妖王亦不敢轻撄其锋",
            quality = Quality.MYSTIC,
            effect = TitleEffect(TitleEffectType.BOSS_DAMAGE, 0.06, "妖王伤害+6%"),
            source = "累计击败妖王100次"
        ),
        Title(
            id = "title_mystic_06",
            name = "逆天改命",
            description = "不甘天命安排，以大毅力逆天改命，突破概率大增",
            quality = Quality.MYSTIC,
            effect = TitleEffect(TitleEffectType.BREAKTHROUGH_RATE, 0.05, "突破概率+5%"),
            source = "连续成功突破3次"
        ),

        // ========== EARTH ==========
        Title(
            id = "title_earth_01",
            name = "天人合一",
            description = "天人合一之境，修炼速度冠绝同辈",
            quality = Quality.EARTH,
            effect = TitleEffect(TitleEffectType.CULTIVATION_SPEED, 0.10, "修炼效率+10%"),
            source = "境界突破至元婴期"
        ),
        Title(
            id = "title_earth_02",
            name = "万法归宗",
            description = "万法归宗，战力超群，同阶之中鲜有敌手",
            quality = Quality.EARTH,
            effect = TitleEffect(TitleEffectType.COMBAT_POWER, 0.08, "战力+8%"),
            source = "战力达到100000"
        ),
        Title(
            id = "title_earth_03",
            name = "宗门之主",
            description = "执掌宗门，号令群雄，宗门贡献无人能及",
            quality = Quality.EARTH,
            effect = TitleEffect(TitleEffectType.SECT_CONTRIBUTION, 0.12, "宗门贡献+12%"),
            source = "成为宗门之主"
        ),
        Title(
            id = "title_earth_04",
            name = "妖王猎手",
            description = "专猎妖王，所过之处妖王伏诛，威名赫赫",
            quality = Quality.EARTH,
            effect = TitleEffect(TitleEffectType.BOSS_DAMAGE, 0.10, "妖王伤害+10%"),
            source = "累计击败妖王500次"
        ),

        // ========== HEAVEN ==========
        Title(
            id = "title_heaven_01",
            name = "大道至简",
            description = "大道至简，悟透天地至理，全属性大幅提升",
            quality = Quality.HEAVEN,
            effect = TitleEffect(TitleEffectType.CULTIVATION_SPEED, 0.05, "全属性+5%"),
            source = "境界突破至化神期"
        ),
        Title(
            id = "title_heaven_02",
            name = "天地同寿",
            description = "与天地同寿，寿元绵长近乎无尽，修炼亦有大益",
            quality = Quality.HEAVEN,
            effect = TitleEffect(TitleEffectType.LIFESPAN, 200.0, "寿元+200,修炼效率+8%"),
            source = "境界突破至合体期"
        )
    )

    /**
     * Builds a new list on every call, leaving the shared list untouched. For example,
     * Quality.EARTH yields the four entries title_earth_01 to title_earth_04 in order. A quality
     * with no entries gives an empty list, never null.
     */
    fun getByQuality(quality: Quality): List<Title> {
        // filter keeps the original relative order, so results stay sorted by their position in
        // titles.
        return titles.filter { it.quality == quality }
    }

    /**
     * Returns the title whose id matches exactly, or null when none does. For example,
     * "title_mystic_06" finds the BREAKTHROUGH_RATE title, while "TITLE_MYSTIC_06" returns null
     * because the comparison is case-sensitive.
     */
    fun getById(id: String): Title? {
        // find stops at the first match. If two entries ever shared an id, the later one could
        // never be returned by this function.
        return titles.find { it.id == id }
    }
}
