/*
 * Shows the recipe-discovery message through the given toast state as a success toast, passing the
 * caller's coroutine scope along to the toast.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

/**
 * 配方发现 Toast
 */
internal suspend fun showRecipeDiscoveryToast(
    toastState: InkToastState,
    scope: CoroutineScope,
    recipeDiscoveryMessage: String
) {
    toastState.show(recipeDiscoveryMessage, InkToastType.SUCCESS, scope)
}
