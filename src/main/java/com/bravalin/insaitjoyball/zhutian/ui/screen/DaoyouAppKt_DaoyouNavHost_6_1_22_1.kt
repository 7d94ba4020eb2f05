/*
 * Renders the techniques screen with the stored NavHostController; its invoke takes no scope or
 * entry, unlike the destination wrappers.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

// 技法页面
internal class DaoyouAppKt_DaoyouNavHost_6_1_22_1(
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke() {
    TechniquesScreen(
      navController = navController
    )
  }
}
