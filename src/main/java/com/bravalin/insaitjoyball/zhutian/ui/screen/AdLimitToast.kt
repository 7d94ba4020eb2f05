/*
 * Shows a fixed warning-type toast through the given InkToastState once the daily ad limit has
 * been reached.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

/**
 * 广告次数已尽 Toast.
 */
suspend fun showAdLimitToast(toastState: InkToastState, scope: CoroutineScope) {
    // The caller's scope is passed on unchanged, and this function returns when show returns.
    toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
}
