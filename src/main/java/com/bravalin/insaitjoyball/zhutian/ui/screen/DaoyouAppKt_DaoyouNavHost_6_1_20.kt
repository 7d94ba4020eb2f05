/*
 * Builds the redeem destination by handing RedeemScreen to the injected gated composable as
 * content, keyed by the string redeem.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// 兑换
internal class DaoyouAppKt_DaoyouNavHost_6_1_20(
  private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // Whether RedeemScreen is composed depends on gated calling this content lambda.
    gated("redeem") {
      RedeemScreen(navController = navController)
    }
  }
}
