/*
 * Composable icon button that pops the navigation back stack when tapped, drawn as a back arrow in
 * the theme's paper tint.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

@Composable
fun EnlightenmentBackButton(navController: NavController) {
    // popBackStack returns false and changes nothing when there is no entry to pop.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = InkColors.paperDark
        )
    }
}
