/*
 * Tribulation content that passes its navigation controller unchanged to TribulationScreen for all
 * drawing.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun DaoyouNavTribulationContent(navController: NavHostController) {
    TribulationScreen(navController)
}
