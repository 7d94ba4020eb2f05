/*
 * Renders the splash screen as a navigation destination, giving it the NavHostController supplied
 * at construction so it can navigate onward.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// 启动页
internal class DaoyouAppKt_DaoyouNavHost_6_1_2(
  private val navController: NavHostController,
) {
  /**
   * Takes the animation scope and back stack entry that a destination content lambda receives.
   */
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    SplashScreen(navController = navController)
  }
}
