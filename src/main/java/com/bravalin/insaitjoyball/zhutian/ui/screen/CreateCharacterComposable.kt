/*
 * Provides the body of the character-creation navigation destination. Its function type matches
 * navigation-compose route content, and it renders CreateCharacterScreen with the held controller.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class CreateCharacterComposable(
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // The animation scope and the back stack entry are never read here.
        CreateCharacterScreen(navController = navController)
    }
}
