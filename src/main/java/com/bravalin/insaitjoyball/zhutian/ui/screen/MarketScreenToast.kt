/*
 * Shows a fixed warning toast that the daily ad limit is used up, using the given toast state and
 * coroutine scope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

/**
 * 显示今日仙缘广告次数已尽的提示
 */
internal suspend fun showDailyAdLimitToast(toastState: InkToastState, scope: CoroutineScope) {
    toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
}
