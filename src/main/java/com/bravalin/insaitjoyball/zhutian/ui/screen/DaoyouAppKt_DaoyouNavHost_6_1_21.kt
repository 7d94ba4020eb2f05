/*
 * Renders the GM debug panel as a navigation destination, calling GMScreen directly with the
 * NavHostController rather than through a gated wrapper like the keyed destinations.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// GM调试面板
internal class DaoyouAppKt_DaoyouNavHost_6_1_21(
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    GMScreen(navController = navController)
  }
}
