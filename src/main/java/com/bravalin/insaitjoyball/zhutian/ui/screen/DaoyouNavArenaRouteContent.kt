/*
 * Content drawn inside the "arena" feature gate, passing the same navigation controller straight
 * to ArenaScreen.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun DaoyouNavArenaRouteContent(navController: NavHostController) {
    ArenaScreen(navController)
}
