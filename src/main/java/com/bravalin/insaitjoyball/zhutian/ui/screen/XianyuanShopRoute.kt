/*
 * Registers the xianyuan_shop route. Content draws XianyuanShopScreen with the NavHostController
 * taken at construction, and the constructor takes no gated function.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class XianyuanShopRoute(
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "xianyuan_shop"

    // Shown directly, without the gate.
    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The controller is passed through unchanged, so the screen navigates with the one this
        // registration was built with.
        XianyuanShopScreen(navController)
    }
}
