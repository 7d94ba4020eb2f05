/*
 * Registers the talisman route. Content hands gated the key talisman plus a lambda drawing
 * TalismanScreen with the NavHostController given to the constructor.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class TalismanRoute(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "talisman"

    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The key duplicates the route literal instead of referencing route, so both strings must
        // change together.
        gated("talisman") {
            TalismanScreen(navController)
        }
    }
}
