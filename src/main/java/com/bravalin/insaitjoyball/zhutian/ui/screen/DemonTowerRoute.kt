/*
 * Registers the demon_tower route. Content calls gated with the key demon_tower and a lambda that
 * builds DemonTowerScreen from the held NavHostController.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class DemonTowerRoute(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "demon_tower"

    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The screen sits inside the lambda, so gated controls whether it is composed at all.
        gated("demon_tower") {
            DemonTowerScreen(navController)
        }
    }
}
