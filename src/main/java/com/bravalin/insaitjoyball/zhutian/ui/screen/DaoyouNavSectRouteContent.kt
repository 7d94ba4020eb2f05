/*
 * Content drawn inside the "sect" feature gate, passing the same navigation controller straight to
 * SectScreen.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun DaoyouNavSectRouteContent(navController: NavHostController) {
    SectScreen(navController)
}
