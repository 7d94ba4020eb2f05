/*
 * Builds the destination body for "market_recycle" by handing that key and a recycle screen lambda
 * to the injected gated composable.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MarketRecycleRoute(private val gated: @Composable (String, @Composable () -> Unit) -> Unit, private val navController: NavHostController) {
    /**
     * Nothing from the NavBackStackEntry reaches the screen, and it shows only when gated invokes
     * the lambda.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        gated("market_recycle", MarketRecycleContent(navController).content)
    }
}
