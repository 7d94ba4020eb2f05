package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Nav graph destination for the "sect" feature, shown through the feature gate. */
internal fun daoyouNavSectRoute(
    gated: @Composable (String, @Composable () -> Unit) -> Unit,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    gated("sect") {
        // Only the "sect" key is passed to gated, and gated alone decides whether this content is
        // ever composed.
        DaoyouNavSectRouteContent(navController)
    }
}
