/*
 * When run as a suspend block, shows a fixed warning toast through the captured scope; the
 * launchScope argument is not used.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import kotlinx.coroutines.CoroutineScope

internal class ArenaBattleTabAdLimitToast(
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(launchScope: CoroutineScope) {
        toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
    }
}
