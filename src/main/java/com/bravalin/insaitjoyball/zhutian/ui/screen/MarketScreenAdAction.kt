/*
 * Bundles the context, toast state, coroutine scope, ad state and market view model into a () ->
 * Unit object, so it can be passed around as a plain callback.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.viewmodel.MarketViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * MarketScreen 中的回调：携带上下文、提示状态、协程作用域、广告状态与视图模型执行市场操作。
 */
internal class MarketScreenAdAction(
    private val context: Context,
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
    private val adState: AdHelperState,
    private val viewModel: MarketViewModel
) : () -> Unit {
    override fun invoke() {
        // Each call forwards the same captured values to runMarketScreenAction.
        runMarketScreenAction(context, toastState, scope, adState, viewModel)
    }
}
