/*
 * Defines market tiers, each pairing a required realm with an inclusive range of item qualities
 * and a display label.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 集市等级
 */
enum class MarketTier(val realmReq: RealmType, val qualityRange: ClosedRange<Quality>, val label: String) {
    COMMON(RealmType.LIAN_QI, Quality.COMMON..Quality.MYSTIC, "常易聚"),
    /**
     * BLACK has the same realm and quality range as COMMON and differs only in its label.
     */
    BLACK(RealmType.LIAN_QI, Quality.COMMON..Quality.MYSTIC, "鬼市幽冥"),
    CROSS_REALM(RealmType.ZHU_JI, Quality.SPIRIT..Quality.TRUE, "四方汇海"),
    AUCTION(RealmType.JIN_DAN, Quality.MYSTIC..Quality.EARTH, "紫金雅集"),
    SPIRIT_STONE(RealmType.YUAN_YING, Quality.EARTH..Quality.HEAVEN, "灵脉拍卖"),
    ROUND(RealmType.DA_CHENG, Quality.IMMORTAL..Quality.DIVINE, "轮回斗场"),
}
