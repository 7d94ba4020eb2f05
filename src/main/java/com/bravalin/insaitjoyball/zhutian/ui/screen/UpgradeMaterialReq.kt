/*
 * Holds one material requirement: its type key, display label and quantity.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class UpgradeMaterialReq(val materialType: String, val materialLabel: String, val amount: Int)
