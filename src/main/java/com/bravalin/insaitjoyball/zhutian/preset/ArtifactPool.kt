/*
 * Holds fixed name lists for weapons, armor and accessories, and picks one at random from each.
 * Every picker maps a number from an injectable rng, which defaults to Math.random(), onto an
 * index of its list. Passing a deterministic rng gives repeatable names.
 */
package com.bravalin.insaitjoyball.zhutian.preset

/**
 * 法宝名称池
 * 包含武器/防具/饰品
 */
object ArtifactPool {

    // ─── 武器名 ───
    val weaponNames = listOf(
        "青锋剑", "紫电剑", "焚天枪", "裂空刀", "碎星锤",
        "噬魂刃", "天罡剑", "地煞刀", "九幽剑", "七杀枪",
        "破军刀", "贪狼戟", "巨阙", "鱼肠", "湛卢",
        "纯钧", "泰阿", "龙渊", "轩辕剑", "伏羲琴",
        "盘古斧", "后羿弓", "蚩尤戟", "刑天斧",
    )

    // ─── 防具名 ───
    val armorNames = listOf(
        "玄铁甲", "金丝软甲", "天蚕衣", "龙鳞甲", "凤羽衣",
        "玄武盾甲", "麒麟甲", "九天仙衣", "紫金战甲",
        "寒冰甲", "烈焰甲", "雷霆甲", "厚土甲",
        "疾风袍", "碧落衣", "黄泉袍", "太虚法袍",
        "无极道衣", "混沌战甲", "鸿蒙仙衣",
        "星辰战甲", "日月仙衣", "乾坤法袍", "阴阳道衣",
    )

    // ─── 饰品名 ───
    val accessoryNames = listOf(
        "灵玉佩", "天机盘", "乾坤戒", "护心镜", "灵犀坠",
        "龙珠", "凤翎簪", "玄武印", "白虎符", "朱雀羽",
        "青龙令", "麒麟坠", "九转玲珑塔", "定海珠",
        "混元珠", "造化玉碟", "河图洛书", "封神榜",
        "照妖镜", "紫金葫芦", "羊脂玉净瓶", "七星灯",
        "风火轮", "照骨镜",
    )

    /**
     * 随机武器名
     */
    fun randomWeaponName(rng: () -> Double = { Math.random() }): String {
        // rng() in [0, 1) times 24 gives an index from 0 to 23. coerceIn clamps a custom rng's
        // out-of-range output, so 1.0 maps to 23 and negatives map to 0.
        val idx = (rng() * weaponNames.size).toInt().coerceIn(0, weaponNames.size - 1)
        return weaponNames[idx]
    }

    /**
     * 随机防具名
     */
    fun randomArmorName(rng: () -> Double = { Math.random() }): String {
        // Same index mapping as randomWeaponName.
        val idx = (rng() * armorNames.size).toInt().coerceIn(0, armorNames.size - 1)
        return armorNames[idx]
    }

    /**
     * 随机饰品名
     */
    fun randomAccessoryName(rng: () -> Double = { Math.random() }): String {
        // Same index mapping as randomWeaponName.
        val idx = (rng() * accessoryNames.size).toInt().coerceIn(0, accessoryNames.size - 1)
        return accessoryNames[idx]
    }
}
