/*
 * Registers the battle route. Content passes gated the key battle together with a lambda that
 * draws BattleScreen using the stored NavHostController.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class BattleRoute(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "battle"

    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // This key is a separate literal, not read from route, so renaming the route means editing
        // both strings.
        gated("battle") {
            BattleScreen(navController)
        }
    }
}
