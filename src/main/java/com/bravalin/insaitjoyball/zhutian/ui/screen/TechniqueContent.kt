/*
 * Wraps TechniqueScreen in an argument-free composable lambda so a router can pass it as plain
 * content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class TechniqueContent(private val navController: NavHostController) {
    val content: @Composable () -> Unit = {
        TechniqueScreen(navController = navController)
    }
}
