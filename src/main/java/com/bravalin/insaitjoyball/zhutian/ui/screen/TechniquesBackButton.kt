/*
 * Icon button with a back arrow, described as 返回 for accessibility, that pops the NavController
 * back stack once per tap.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
private fun TechniquesBackButton(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.Default.ArrowBack, "返回")
    }
}
