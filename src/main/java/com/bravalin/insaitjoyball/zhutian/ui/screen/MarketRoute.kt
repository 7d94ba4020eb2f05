/*
 * Turns the navigation host's content callback into the market screen. Each invoke creates a
 * MarketScreenContent with navController, wraps it using composableLambda and gives it to gated
 * with the route name "market", so gated decides whether the content is composed. Tracing events
 * wrap the call only while tracing is active.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Content of the "market" destination; the screen is shown through [gated]. */
internal class MarketRoute(
    private val gated: Function4<String, Function2<androidx.compose.runtime.Composer, Int, Unit>, androidx.compose.runtime.Composer, Int, Unit>,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> {
    /**
     * The cast gives the composableLambda result the two-argument function type required by gated;
     * animatedScope and backStackEntry are not read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // Trace start and end each depend on isTraceInProgress, so no events appear while tracing
        // is off.
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventStart(-632777116, changed, -1, "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:152)")
        }
        gated(
            "market",
            androidx.compose.runtime.internal.composableLambda(
                composer,
                1092714558,
                true,
                MarketScreenContent(navController),
            ) as Function2<androidx.compose.runtime.Composer, Int, Unit>,
            composer,
            438,
        )
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventEnd()
        }
    }
}
