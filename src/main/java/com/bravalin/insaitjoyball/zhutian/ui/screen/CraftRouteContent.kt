/*
 * Registers the craft route and draws CraftScreen with the NavHostController passed in at
 * construction.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class CraftRouteContent(
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "craft"

    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // No gate wraps this call, so CraftScreen is composed each time Content runs.
        CraftScreen(navController)
    }
}
