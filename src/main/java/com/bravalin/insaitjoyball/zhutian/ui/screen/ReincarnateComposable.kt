/*
 * Acts as navigation destination content that gives the injected gated composable the key
 * "reincarnate" and a lambda showing ReincarnateScreen. Rendering of that lambda is controlled by
 * gated.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ReincarnateComposable(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Scope and back stack entry are unused; the screen gets only the navigation controller.
        gated("reincarnate") { ReincarnateScreen(navController = navController) }
    }
}
