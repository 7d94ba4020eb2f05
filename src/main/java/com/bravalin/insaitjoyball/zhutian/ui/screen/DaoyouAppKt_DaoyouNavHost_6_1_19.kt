/*
 * Builds the fate reshaping destination by passing FateReshapeScreen as content to the injected
 * gated composable under the key fate_reshape.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// 命运重塑
internal class DaoyouAppKt_DaoyouNavHost_6_1_19(
  private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // The screen runs only if gated invokes its content lambda, so any condition lives there.
    gated("fate_reshape") {
      FateReshapeScreen(navController = navController)
    }
  }
}
