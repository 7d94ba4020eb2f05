/*
 * Draws the cave screen's back bar as a list item, titled with a fixed label.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar

internal class CaveBackBar(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Going back pops the navigation back stack once.
        BackBar(title = "洞府", onBack = { navController.popBackStack() })
    }
}
