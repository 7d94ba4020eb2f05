package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Nav graph destination for the "world_tree" feature, shown through the feature gate. */
internal fun daoyouNavWorldTreeRoute(
    gated: @Composable (String, @Composable () -> Unit) -> Unit,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    gated("world_tree") {
        // The "world_tree" key decides gating; even when gated lets content through, only the
        // locked placeholder appears.
        DaoyouNavWorldTreeRouteContent(navController)
    }
}
