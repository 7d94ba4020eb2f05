/*
 * Renders WorldBossScreen at once as a no-argument composable with the held controller, without
 * the gated wrapper used by WorldBossComposable.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class WorldBossContent(
    private val navController: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        WorldBossScreen(navController = navController)
    }
}
