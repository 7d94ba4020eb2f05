/*
 * Renders the craft destination by passing CraftScreen, bound to the stored NavHostController, to
 * the injected gated composable under the key "craft".
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class DaoyouNavHostCraftRoute(
    private val gated: @Composable ((String, @Composable () -> Unit) -> Unit),
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Whether and how CraftScreen appears is decided by gated.
        gated("craft") {
            CraftScreen(navController)
        }
    }
}
