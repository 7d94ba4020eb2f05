/*
 * Builds the destination body for "technique", singular, by handing that key and a TechniqueScreen
 * lambda to the injected gated composable.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class TechniqueRoute(private val gated: @Composable (String, @Composable () -> Unit) -> Unit, private val navController: NavHostController) {
    /**
     * A new wrapper is built on each composition, and the screen appears only when gated calls it.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        gated("technique", TechniqueContent(navController).content)
    }
}
