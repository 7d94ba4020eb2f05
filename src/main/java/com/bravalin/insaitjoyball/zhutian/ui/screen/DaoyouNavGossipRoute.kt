package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Nav graph destination for the "gossip" feature, shown through the feature gate. */
internal fun daoyouNavGossipRoute(
    gated: @Composable (String, @Composable () -> Unit) -> Unit,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    gated("gossip") {
        // Gating uses the "gossip" key even though world chat is what is shown, so renaming the
        // screen leaves gating unchanged.
        DaoyouNavGossipRouteContent(navController)
    }
}
