/*
 * Shows a fixed warning toast saying today's ad count is used up, passing the caller's coroutine
 * scope on to InkToastState.show.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType

import kotlinx.coroutines.CoroutineScope

private fun showDailyAdLimitToast(toastState: InkToastState, scope: CoroutineScope) {
    toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
}
