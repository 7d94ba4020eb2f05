/*
 * Back-arrow icon button that pops the navigation back stack; as a composable function object it
 * can fill any `@Composable () -> Unit` slot, such as a top bar's navigation icon.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class XianyuanShopBackButton(private val navController: NavController) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No content description is set, so screen readers get no label for this button.
        IconButton(
            onClick = { navController.popBackStack() },
            content = { Icon(Icons.Default.ArrowBack, contentDescription = null) }
        )
    }
}
