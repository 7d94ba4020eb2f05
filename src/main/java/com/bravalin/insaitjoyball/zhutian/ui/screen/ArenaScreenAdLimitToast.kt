package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

internal class ArenaScreenAdLimitToast(
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
) : suspend (CoroutineScope) -> Unit {
    /**
     * launchScope is unused. The toast is shown through the captured scope, with the same fixed warning
     * text.
     */
    override suspend fun invoke(launchScope: CoroutineScope) {
        toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
    }
}
