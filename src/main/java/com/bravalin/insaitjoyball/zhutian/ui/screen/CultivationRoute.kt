/*
 * Registers the cultivation route. Content wraps CultivationScreen in a lambda and hands it to
 * gated under the key cultivation, forwarding the NavHostController taken at construction.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class CultivationRoute(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "cultivation"

    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The key is typed out separately from route, so the two only match while both strings are
        // edited together.
        gated("cultivation") {
            CultivationScreen(navController)
        }
    }
}
