/*
 * Wraps FormationDropHintContent in an InkCard, whose content lambda must supply the ColumnScope
 * receiver that FormationDropHintContent requires.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

internal val FormationDropHintCardItem: @Composable LazyItemScope.() -> Unit = {
    InkCard {
        FormationDropHintContent()
    }
}
