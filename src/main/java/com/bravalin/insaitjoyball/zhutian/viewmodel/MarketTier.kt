package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 集市等级
 */
enum class MarketTier(
    val label: String,
    val realmReq: RealmType,
    val qualityRange: ClosedRange<Quality>
) {
    /**
     * Ranges rely on Quality's ordering and overlap: SPIRIT lies in both COMMON and TREASURY,
     * since both ends are inclusive.
     */
    COMMON("凡市", RealmType.LIAN_QI, Quality.COMMON..Quality.SPIRIT),
    TREASURY("珍宝", RealmType.ZHU_JI, Quality.SPIRIT..Quality.TRUE),
    HEAVENLY("天宝", RealmType.JIN_DAN, Quality.MYSTIC..Quality.HEAVEN),
    BLACK("黑市", RealmType.ZHU_JI, Quality.COMMON..Quality.DIVINE)
}
