/*
 * Pairs a building's upgrade outcome with a list of material requirements.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class UpgradeResult(val buildingId: String, val success: Boolean, val returnedMaterials: List<UpgradeMaterialReq>)
