/*
 * Renders ManualDrawScreen straight away as a plain composable with the held controller, skipping
 * the gated wrapper used by ManualDrawComposable.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class ManualDrawContent(
    private val navController: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ManualDrawScreen(navController = navController)
    }
}
