/*
 * Wraps a screen click as a no-argument function object that forwards the context, toast state,
 * coroutine scope, ad state and view model it holds to worldBossScreenClick.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldBossViewModel
import kotlinx.coroutines.CoroutineScope

internal class WorldBossScreenClickLambda(
    private val context: Context,
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
    private val adState: AdHelperState,
    private val model: WorldBossViewModel,
) : Function0<Unit> {
    override fun invoke() {
        // Passes the same held values, in constructor order, on every invocation.
        worldBossScreenClick(context, toastState, scope, adState, model)
    }
}
