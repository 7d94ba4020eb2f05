/*
 * One redeemed reward, given by name, quantity and a category stored as a plain String.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class RedeemReward(
    val name: String,
    val quantity: Int,
    val type: String,
)
