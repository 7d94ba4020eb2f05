/*
 * Builds the content for the "cave" route. Each call wraps a CaveScreenContent that holds the
 * shared navController in a composable lambda, then passes that lambda with the name "cave" to the
 * injected gated function. Optional trace events bracket the whole step. CaveScreen is composed
 * only if gated calls the lambda it receives.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Both gated and navController are fixed at construction and reused on every composition of this
 * route.
 */
internal class CaveRoute(
    private val gated: (String, (Composer, Int) -> Unit, Composer, Int) -> Unit,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    /**
     * The key 863210906 given to composableLambda is the same number CaveScreenContent uses as its
     * trace key.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Tracing is checked once before and once after, so nothing is recorded when no trace is
        // running. The start and end must stay paired around the gated call.
        if (isTraceInProgress()) {
            traceEventStart(
                -862280768,
                changed,
                -1,
                "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:181)",
            )
        }
        // Hand the screen content to the gate under its route name
        this@CaveRoute.gated(
            "cave",
            composableLambda(
                composer,
                863210906,
                true,
                CaveScreenContent(this@CaveRoute.navController),
            ) as (Composer, Int) -> Unit,
            composer,
            438,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
