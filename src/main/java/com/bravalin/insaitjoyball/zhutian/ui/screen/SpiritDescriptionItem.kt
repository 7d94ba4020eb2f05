/*
 * Shows a spirit's description as small, light-ink body text, or shows nothing when no spirit is
 * given.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpirit
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

private class SpiritDescriptionItem(private val spirit: ArtifactSpirit?) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null spirit emits no composable, so the item takes no space instead of showing an
        // empty line.
        spirit?.let {
            Text(
                text = it.description,
                style = InkTextStyles.bodySmall,
                color = InkColors.inkLight
            )
        }
    }
}
