/*
 * Builds the destination body for "craft_refine" by handing that key and the CraftRefineContent
 * lambda to the injected gated composable.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class CraftRefineRoute(private val gated: @Composable (String, @Composable () -> Unit) -> Unit, private val navController: NavHostController) {
    /**
     * The refine screen renders only if gated calls the passed lambda, and it only receives the
     * navController.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        gated("craft_refine", CraftRefineContent(navController).content)
    }
}
