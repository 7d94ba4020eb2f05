package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.InventoryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Reloads the active inventory every time the screen resumes.
private fun DisposableEffectScope.observeResume(
    owner: LifecycleOwner,
    viewModel: InventoryViewModel,
): DisposableEffectResult {
    // An observer added to an owner that is already resumed still receives ON_RESUME, so this also
    // does the first load.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            viewModel.loadActiveInventory()
        }
    }
    owner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops reloads once the screen leaves composition and keeps
    // the observer from holding the view model.
    return onDispose { owner.lifecycle.removeObserver(observer) }
}

// Switching tabs also clears the material type filter.
private fun selectTab(
    index: Int,
    selectedTabState: MutableIntState,
    selectedMaterialTypeState: MutableState<MaterialType?>,
) {
    selectedTabState.intValue = index
    selectedMaterialTypeState.value = null
}

private fun refillElixirWithAd(
    context: Context,
    toastState: InkToastState,
    scope: CoroutineScope,
    adHelperState: AdHelperState,
    viewModel: InventoryViewModel,
) {
    showAdWithUi(context, toastState, scope, "丹药补回", {
        // Only a false return gets a toast; on success nothing is shown here.
        if (!viewModel.refillElixirByAd()) {
            // The toast is shown from a launched coroutine because the ad callback is a plain
            // lambda.
            scope.launch {
                toastState.show("补回失败")
            }
        }
    }, adHelperState)
}

private fun useItemAndReset(
    item: Item,
    viewModel: InventoryViewModel,
    useMessageState: MutableState<String?>,
    useErrorState: MutableState<String?>,
    usedItemState: MutableState<Item?>,
) {
    useMessageState.value = null
    useErrorState.value = null
    // Earlier messages are cleared and the item is recorded before useItem runs, so a result can't
    // be shown against an old item.
    usedItemState.value = item
    viewModel.useItem(item)
}

@Composable
private fun ItemRow(item: Item, onClick: () -> Unit) {
    InkCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(qualityColor(item.quality).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // An empty name shows "?" instead of a first letter.
                Text(
                    item.name.firstOrNull()?.toString() ?: "?",
                    style = InkTypography.titleSmall, fontWeight = FontWeight.Bold,
                    color = qualityColor(item.quality)
                )
            }
            Spacer(Modifier.width(10.dp))
            // Weight 1 takes the spare width and pushes the quantity to the right edge.
            Column(Modifier.weight(1f)) {
                Text(item.name, style = InkTypography.bodyMedium, fontWeight = FontWeight.Medium, color = InkColors.ink)
                Spacer(Modifier.height(2.dp))
                InkBadge(text = item.quality.label, quality = item.quality)
            }
            Text("x${item.quantity}", style = InkTypography.bodyMedium, color = InkColors.inkLight)
        }
    }
}
