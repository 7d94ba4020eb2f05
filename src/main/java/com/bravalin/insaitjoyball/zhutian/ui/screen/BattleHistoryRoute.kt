/*
 * Builds the destination body for "battle_history" by handing that key and a battle history screen
 * lambda to the injected gated composable.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class BattleHistoryRoute(private val gated: @Composable (String, @Composable () -> Unit) -> Unit, private val navController: NavHostController) {
    /**
     * A new wrapper is built on each composition, and the screen appears only when gated invokes
     * the lambda.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        gated("battle_history", BattleHistoryContent(navController).content)
    }
}
