package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

internal suspend fun showRecipeDiscoveryToast(
    toastState: InkToastState,
    scope: CoroutineScope,
    recipeDiscoveryMessage: State<String?>
) {
    // Precondition: call only while the message is non-null, because `!!` throws a
    // NullPointerException otherwise.
    toastState.show(recipeDiscoveryMessage.value!!, InkToastType.SUCCESS, scope)
}
