/*
 * Places FormationRulesContent inside an InkCard, which supplies the ColumnScope receiver that the
 * content needs.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

internal val FormationRulesCardItem: @Composable LazyItemScope.() -> Unit = {
    InkCard {
        FormationRulesContent()
    }
}
