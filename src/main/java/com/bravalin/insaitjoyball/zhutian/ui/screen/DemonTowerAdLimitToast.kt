/*
 * Shows a fixed warning-type toast through the given toast state, launched in the caller's
 * coroutine scope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

private suspend fun showDemonTowerAdLimitToast(toastState: InkToastState, scope: CoroutineScope) { toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope) }
