/*
 * Shows a building's upgrade controls and a collect button, choosing the controls from flags the
 * caller has already worked out. When the building can be upgraded, the upgrade button is enabled
 * only if both stone and materials suffice; if not, an ad-backed button appears beside it. After a
 * direct upgrade, the building is looked up again in the view model's grid so the selected
 * building shows its new level. The collect button appears in every case.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import kotlinx.coroutines.launch

/** 升级 + 收取按钮行 */
@Composable
internal fun CaveUpgradeRow(
    isMaxLevel: Boolean,
    isUpgrading: Boolean,
    canAffordUpgrade: Boolean,
    hasMaterials: Boolean,
    upgradeCost: Int,
    viewModel: CaveViewModel,
    building: com.bravalin.insaitjoyball.zhutian.engine.cave.Building,
    context: android.content.Context,
    toastState: com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState,
    scope: kotlinx.coroutines.CoroutineScope,
    adState: com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState,
    selectedBuilding: MutableState<com.bravalin.insaitjoyball.zhutian.engine.cave.Building?>
) {
    // Every button has weight 1f, so the row splits evenly among however many buttons are present,
    // from one to three.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // There are three cases. If the building is not at max level and not upgrading, the
        // upgrade controls appear. At max level, a disabled label appears. While an upgrade is
        // under way below max level, nothing appears here and collect fills the row.
        if (!isMaxLevel && !isUpgrading) {
            // 升级按钮；灵石或材料不足时另有看广告补充灵石的按钮
            InkButton(
                text = if (canAffordUpgrade && hasMaterials) "升级(" + upgradeCost + "灵石)" else "材料不足",
                onClick = {
                    if (canAffordUpgrade && hasMaterials) {
                        // The click handler checks the same condition again, so a disabled button
                        // never reaches this call.
                        viewModel.upgradeBuildingWithMaterials(building.id)
                        // The grid is read right after the upgrade call. If the building id is not
                        // found, selectedBuilding keeps its old copy.
                        val updatedGrid = viewModel.grid.value
                        val updatedBuilding = updatedGrid?.buildings?.find { it.id == building.id }
                        if (updatedBuilding != null) selectedBuilding.value = updatedBuilding
                    }
                },
                modifier = Modifier.weight(1f),
                variant = if (canAffordUpgrade && hasMaterials) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                enabled = canAffordUpgrade && hasMaterials
            )
            // This uses the same condition that disables the upgrade button, so the two buttons
            // never offer an action at the same time.
            if (!canAffordUpgrade || !hasMaterials) {
                InkButton(
                    text = "观仙缘·补充洞府升级灵石",
                    onClick = {
                        showAdWithUi(context, toastState, scope, "洞府建筑升级", {
                            // This runs inside the callback passed to showAdWithUi. A false result
                            // gives a toast, which is shown from a new coroutine in scope because
                            // the callback itself does not suspend.
                            val ok = viewModel.caveUpgradeByAd()
                            if (!ok) scope.launch { toastState.show("洞府升级材料不足，观看广告也无法升级") }
                        }, adState)
                    },
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.GHOST
                )
            }
        } else if (isMaxLevel) {
            // This is a label only. Its click does nothing and the button is always disabled.
            InkButton(
                text = "已满级",
                onClick = {},
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST,
                enabled = false
            )
        }

        // 收取按钮
        InkButton(
            text = "收取",
            onClick = {
                viewModel.collectAll()
            },
            modifier = Modifier.weight(1f),
            variant = InkButtonVariant.SECONDARY
        )
    }
}
