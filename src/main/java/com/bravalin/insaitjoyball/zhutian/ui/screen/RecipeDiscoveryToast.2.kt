package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

/**
 * 配方发现 Toast
 */
internal fun showRecipeDiscoveryToast(
    toastState: InkToastState,
    scope: CoroutineScope,
    recipeDiscoveryMessage: State<String?>
) {
    // Callers must only call this when a message is present, since a null value throws here.
    val msg = recipeDiscoveryMessage.value!!
    toastState.show(msg, InkToastType.SUCCESS, scope)
}
