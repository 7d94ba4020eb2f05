/*
 * Registers the artifact_spirit route. Its Content gives gated the key artifact_spirit and a
 * lambda that draws ArtifactSpiritScreen with the NavHostController supplied at construction.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ArtifactSpiritRoute(
    private val gated: @Composable (String, @Composable () -> Unit) -> Unit,
    private val navController: NavHostController,
) : ZhutianRouteRegistration {
    override val route = "artifact_spirit"

    @Composable
    override fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Whether and when the screen is composed is left to gated, which receives the lambda.
        gated("artifact_spirit") {
            ArtifactSpiritScreen(navController)
        }
    }
}
