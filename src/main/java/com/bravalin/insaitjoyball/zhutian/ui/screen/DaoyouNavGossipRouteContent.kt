package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** The gossip feature is backed by the world chat screen. */
@Composable
internal fun DaoyouNavGossipRouteContent(navController: NavHostController) {
    // Forwards the same controller so world chat navigates within this nav graph.
    WorldChatScreen(navController)
}
