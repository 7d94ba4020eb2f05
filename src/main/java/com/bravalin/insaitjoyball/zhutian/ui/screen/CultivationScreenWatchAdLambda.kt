/*
 * Packages the cultivation screen's ad-watch action as a no-argument function. It captures
 * context, toast state, scope, ad helper state and view model, so a click handler can trigger
 * cultivationScreenWatchAd later.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.viewmodel.CultivationViewModel
import kotlinx.coroutines.CoroutineScope

class CultivationScreenWatchAdLambda(
    val context: Context,
    val toastState: InkToastState,
    val scope: CoroutineScope,
    val adHelperState: AdHelperState,
    val viewModel: CultivationViewModel
) : Function0<Any?> {

    /**
     * Each call runs cultivationScreenWatchAd again with the same captured objects, and nothing is
     * cached between calls.
     */
    override fun invoke(): Any? {
        return cultivationScreenWatchAd(context, toastState, scope, adHelperState, viewModel)
    }
}
