/*
 * Hands the "techniques" key, plural and distinct from "technique", together with a
 * TechniquesContent screen lambda to the injected gated composable, leaving the call to gated.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// Destination for "techniques", shown through the gate.
internal class TechniquesRoute(private val gated: @Composable (String, @Composable () -> Unit) -> Unit, private val navController: NavHostController) {
    /**
     * The NavBackStackEntry and AnimatedContentScope are ignored, so no route arguments reach the
     * screen.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        gated("techniques", TechniquesContent(navController).content)
    }
}
