/*
 * Renders the character detail screen as a navigation destination, passing along the
 * NavHostController given at construction so that screen can navigate onward.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// 角色详情
internal class DaoyouAppKt_DaoyouNavHost_6_1_16(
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
    CultivatorDetailScreen(navController = navController)
  }
}
