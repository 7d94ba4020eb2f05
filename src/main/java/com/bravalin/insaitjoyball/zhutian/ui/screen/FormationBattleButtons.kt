/*
 * Renders one lazy-list row of three equally wide ghost-style buttons, each forwarding its click
 * to one of the callbacks supplied at construction. The class holds no state; the caller decides
 * what each callback does. Content must run inside a lazy list item block because it extends
 * LazyItemScope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

class FormationBattleButtons(
    private val onLayout: () -> Unit,
    private val onBattle: () -> Unit,
    private val onCounter: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // Each button takes weight(1f), so the row width minus the two 6 dp gaps is split into
        // three equal parts whatever the label lengths.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            InkButton(
                text = "布阵", onClick = onLayout,
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST
            )
            InkButton(
                text = "实战", onClick = onBattle,
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST
            )
            InkButton(
                text = "相克", onClick = onCounter,
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST
            )
        }
    }
}
