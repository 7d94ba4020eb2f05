package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Nav graph destination for the "event" feature, shown through the feature gate. */
internal fun daoyouNavEventRoute(
    gated: @Composable (String, @Composable () -> Unit) -> Unit,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    gated("event") {
        // The "event" key decides gating; even when gated lets content through, only the locked
        // placeholder appears.
        DaoyouNavEventRouteContent(navController)
    }
}
