package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingTemplate
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState parameters let the list items write selection, move and dialog state back to
 * the owning screen.
 */
private class CaveScreenContent(private val building: Building, private val template: BuildingTemplate?, private val production: Int, private val storedProduction: Int, private val productionCap: Int, private val comboEffects: List<String>, private val isUpgrading: Boolean, private val viewModel: CaveViewModel, private val isMaxLevel: Boolean, private val materialReqs: List<UpgradeMaterialReq>, private val successRate: Double, private val fengShuiBonus: State<Double>, private val canAffordUpgrade: Boolean, private val hasMaterials: Boolean, private val upgradeCost: Int, private val context: Context, private val toastState: InkToastState, private val scope: CoroutineScope, private val adState: AdHelperState, private val demolishRefund: Int, private val selectedBuilding: MutableState<Building?>, private val isMovingBuilding: MutableState<Boolean>, private val movingBuildingId: MutableState<String?>, private val showBuildingDetail: MutableState<Boolean>, private val showDemolishConfirm: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            caveItem1(building, template)
            caveItem2(template)
            caveStaticItem2()
            caveItem3(production, template)
            caveItem4(storedProduction, productionCap)
            caveItem5(productionCap, storedProduction)
            // A null template or a bonus of zero or less hides this item entirely.
            if (template != null && template.fengShuiBonus > 0.0) {
                caveItem6(template, building)
            }
            // The combo header items are added only when there is at least one effect to list
            // under them.
            if (!comboEffects.isEmpty()) {
                caveStaticItem3()
                caveStaticItem4()
                items(comboEffects) { effect ->
                    Text(text = effect, color = InkColors.jade, style = InkTextStyles.bodySmall)
                }
            }
            // While upgrading, the progress items replace the material and success-rate list.
            if (isUpgrading) {
                caveStaticItem5()
                caveItem8(viewModel, building)
            }
            // The requirements section and the upgrading section never show together. Requirements
            // are also hidden at max level.
            if (!isMaxLevel && !isUpgrading) {
                caveStaticItem6()
                caveStaticItem7()
                items(materialReqs) { req ->
                    // Owned amount of each material is kept in the "cultivator" preferences
                    val localContext = LocalContext.current
                    // This runs on every composition of each row and is not remembered. A material
                    // key that was never saved reads as 0, so it shows as "0/amount".
                    val owned = localContext.applicationContext.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
                        .getInt(req.materialType, 0)
                    // Having exactly the required amount counts as enough. For example, 5/5 shows
                    // in Jade and 4/5 shows in Cinnabar.
                    val enough = owned >= req.amount
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(text = req.materialLabel, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        Text(
                            text = "$owned/${req.amount}",
                            color = if (enough) InkColors.jade else InkColors.cinnabar,
                            style = InkTextStyles.bodySmall
                        )
                    }
                }
                caveItem10(successRate, fengShuiBonus)
                caveStaticItem8()
            }
            // The action items are always added, whatever the state. The state flags are passed in
            // so those items can act on them.
            caveStaticItem9()
            caveItem11(isMaxLevel, isUpgrading, canAffordUpgrade, hasMaterials, upgradeCost, viewModel, building, context, toastState, scope, adState, selectedBuilding)
            caveItem12(building, demolishRefund, isMovingBuilding, movingBuildingId, showBuildingDetail, showDemolishConfirm)
        }
    }
}
