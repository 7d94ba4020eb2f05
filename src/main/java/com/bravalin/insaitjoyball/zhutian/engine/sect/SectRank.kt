/*
 * A data class of vals that pairs contribution and realm thresholds with a benefits map keyed by
 * name, such as shop_discount.
 */
package com.bravalin.insaitjoyball.zhutian.engine.sect

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class SectRank(
    val id: String,
    val name: String,
    val requiredContribution: Long,
    val requiredRealm: RealmType,
    val benefits: Map<String, Double>, // "shop_discount" to 0.1, "exp_bonus" to 0.15
    val description: String
)
