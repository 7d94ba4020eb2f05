/*
 * Builds the content for the "tribulation" route. Each call wraps a TribulationScreenContent
 * holding the shared navController in a composable lambda and hands it, with the name
 * "tribulation", to the injected gated function. Guarded trace events bracket the call. The
 * wrapped content runs only if gated invokes the lambda it receives.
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
 * Both the gate and the controller come in through the constructor and are reused each time this
 * route is composed.
 */
internal class TribulationRoute(
    private val gated: (String, (Composer, Int) -> Unit, Composer, Int) -> Unit,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    /**
     * Key -153155005 identifies the composableLambda within the composer passed here. The gated
     * call always receives the same 438 as its last argument.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Trace start and end are guarded one by one, so no tracing happens when none is active.
        // They must stay paired around the gated call.
        if (isTraceInProgress()) {
            traceEventStart(
                -1878646679,
                changed,
                -1,
                "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:179)",
            )
        }
        // Hand the screen content to the gate under its route name
        this@TribulationRoute.gated(
            "tribulation",
            composableLambda(
                composer,
                -153155005,
                true,
                TribulationScreenContent(this@TribulationRoute.navController),
            ) as (Composer, Int) -> Unit,
            composer,
            438,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
