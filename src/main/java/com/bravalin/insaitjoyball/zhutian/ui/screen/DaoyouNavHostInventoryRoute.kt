/*
 * Renders the inventory destination with the stored NavHostController.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class DaoyouNavHostInventoryRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Unlike the craft and map routes, no gated wrapper or key is applied.
        InventoryScreen(navController)
    }
}
