/*
 * Gives a Compose DisposableEffect a result object that detaches one lifecycle observer from its
 * owner when the effect is disposed.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
