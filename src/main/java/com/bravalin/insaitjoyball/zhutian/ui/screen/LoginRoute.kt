/*
 * Supplies the navigation host's content for the "login" destination by calling LoginScreen with
 * navController directly. Unlike the routes that take a gated function, it passes no route name to
 * any gate, so the screen is always composed when the destination is shown.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Content of the "login" destination. */
internal class LoginRoute(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> {
    /**
     * The animated scope and back stack entry are ignored; only navController reaches LoginScreen.
     */
    override fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // The start event is recorded only while tracing is active, matching the guarded end event
        // below.
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventStart(1395752662, changed, -1, "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:141)")
        }
        LoginScreen(navController = navController)
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventEnd()
        }
    }
}
