package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Nav graph destination for the "arena" feature, shown through the feature gate. */
internal fun daoyouNavArenaRoute(
    gated: @Composable (String, @Composable () -> Unit) -> Unit,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    gated("arena") {
        // The "arena" key must match the id gated checks, or the arena screen is gated under the
        // wrong feature.
        DaoyouNavArenaRouteContent(navController)
    }
}
