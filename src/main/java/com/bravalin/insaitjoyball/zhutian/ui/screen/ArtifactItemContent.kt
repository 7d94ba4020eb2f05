/*
 * Draws one list entry as a full-width InkCard, casting the element at the index to ArtifactSpec
 * and passing it to ArtifactCardContent.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

class ArtifactItemContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An element that is not an ArtifactSpec throws ClassCastException, and an index outside
        // items throws IndexOutOfBoundsException.
        val artifact = items[index] as SinglePlayerContentCatalog.ArtifactSpec
        InkCard(
            modifier = Modifier.fillMaxWidth(),
            content = ArtifactCardContent(artifact),
        )
    }
}
