/*
 * Builds the content for the home destination by composing HomeScreen directly with the
 * navController given at construction. Unlike the other route classes here, it has no gate and no
 * wrapping lambda. Trace start and end events surround the call when a trace is running.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HomeRoute(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    /**
     * There is no skip check here, unlike the screen content classes, so HomeScreen is called on
     * every invocation.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -1409567409,
                changed,
                -1,
                "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:144)",
            )
        }
        // This uses the same call shape as the screen content classes: the held controller, a null
        // Modifier and the trailing ints unchanged.
        HomeScreen(
            this@HomeRoute.navController,
            null as Modifier?,
            composer,
            0,
            2,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
