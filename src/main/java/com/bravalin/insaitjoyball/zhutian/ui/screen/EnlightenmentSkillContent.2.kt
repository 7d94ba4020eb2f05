package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Shows the screen directly, with no gate and no back stack entry.
 */
internal class EnlightenmentSkillContent(
    private val navController: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        EnlightenmentGongfaScreen(navController = navController)
    }
}
