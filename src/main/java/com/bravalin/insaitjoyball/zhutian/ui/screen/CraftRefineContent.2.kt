package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Adapts CraftRefineScreen to the argument-free composable shape the gate takes.
 */
internal class CraftRefineContent(private val navController: NavHostController) {
    val content: @Composable () -> Unit = {
        CraftRefineScreen(navController = navController)
    }
}
