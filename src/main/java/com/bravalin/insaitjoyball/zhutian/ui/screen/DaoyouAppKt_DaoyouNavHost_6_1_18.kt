/*
 * Builds the ranking destination by handing RankingScreen to the injected gated composable as
 * content, together with the key ranking and the stored NavHostController.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// 排行
internal class DaoyouAppKt_DaoyouNavHost_6_1_18(
  private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // This class adds no check of its own; gated alone receives the key and the content.
    gated("ranking") {
      RankingScreen(navController = navController)
    }
  }
}
