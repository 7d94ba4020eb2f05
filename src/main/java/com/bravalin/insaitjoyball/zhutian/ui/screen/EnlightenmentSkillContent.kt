/*
 * Wraps EnlightenmentSkillScreen in an argument-free composable lambda, so it can be passed as
 * plain content with the navController already bound.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class EnlightenmentSkillContent(private val navController: NavHostController) {
    val content: @Composable () -> Unit = {
        EnlightenmentSkillScreen(navController = navController)
    }
}
