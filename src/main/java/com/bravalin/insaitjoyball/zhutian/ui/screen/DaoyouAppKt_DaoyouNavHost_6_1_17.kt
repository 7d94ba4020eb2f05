/*
 * Builds the training room destination by wrapping TrainingRoomScreen in the injected gated
 * composable, which receives a string key and the screen as its content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// 修炼室
internal class DaoyouAppKt_DaoyouNavHost_6_1_17(
  private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // Whether and how the screen appears is left to gated, not decided here.
    gated("training_room") {
      TrainingRoomScreen(navController = navController)
    }
  }
}
