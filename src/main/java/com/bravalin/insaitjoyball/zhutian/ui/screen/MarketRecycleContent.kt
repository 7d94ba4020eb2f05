/*
 * Wraps MarketRecycleScreen in an argument-free composable lambda so a router can pass it as plain
 * content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class MarketRecycleContent(private val navController: NavHostController) {
    val content: @Composable () -> Unit = {
        MarketRecycleScreen(navController = navController)
    }
}
