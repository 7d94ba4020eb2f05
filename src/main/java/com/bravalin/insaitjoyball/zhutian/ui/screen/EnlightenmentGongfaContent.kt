/*
 * Renders EnlightenmentGongfaScreen directly as a no-argument composable with the held controller,
 * without passing through any gated wrapper.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class EnlightenmentGongfaContent(
    private val navController: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        EnlightenmentGongfaScreen(navController = navController)
    }
}
