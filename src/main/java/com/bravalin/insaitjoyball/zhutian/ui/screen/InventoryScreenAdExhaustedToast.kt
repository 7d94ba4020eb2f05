/*
 * A suspend callback that shows a fixed warning toast saying today's ad allowance is used up,
 * through the stored toast state.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType

import kotlinx.coroutines.CoroutineScope

internal class InventoryScreenAdExhaustedToast(
    private final val toastState: InkToastState,
    private final val scope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {
    public override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The toast is launched on the scope captured at construction, not on the coroutineScope
        // passed to invoke.
        toastState.show(
         "今日仙缘广告次数已尽",
         InkToastType.WARNING,
          scope
        )
    }
}
