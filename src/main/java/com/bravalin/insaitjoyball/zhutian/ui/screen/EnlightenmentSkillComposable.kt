/*
 * Serves as a navigation destination body that hands EnlightenmentSkillScreen to the injected
 * gated composable under the key "enlightenment_skill". Whether the screen actually appears is
 * decided by gated.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class EnlightenmentSkillComposable(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // The animation scope and back stack entry are ignored; only the controller reaches the
        // screen.
        gated("enlightenment_skill") { EnlightenmentSkillScreen(navController = navController) }
    }
}
