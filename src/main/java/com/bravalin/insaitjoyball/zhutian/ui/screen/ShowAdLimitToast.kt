/*
 * Shows a warning toast, launched through the given scope, telling the user that today's ad quota
 * is used up.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

internal suspend fun showAdLimitToast(toastState: InkToastState, scope: CoroutineScope) {
    toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
}
