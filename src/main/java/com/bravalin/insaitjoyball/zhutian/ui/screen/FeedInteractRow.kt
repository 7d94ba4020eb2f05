/*
 * Draws one full-width row with two equal buttons for a bonded artifact. The first button only
 * sets the caller-owned feed-dialog flag, so whoever reads that state shows the dialog. The second
 * button calls the view model directly.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

@Composable
internal fun LazyItemScope.FeedInteractRow(
    model: ArtifactSpiritViewModel,
    artifact: BondedArtifact,
    showFeedDialog: MutableState<Boolean>
) {
    // Both buttons have weight 1f, so they split the width left after the 6 dp gap equally.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        InkButton(
            text = "喂养",
            onClick = { showFeedDialog.value = true },
            modifier = Modifier.weight(1f),
            variant = InkButtonVariant.PRIMARY
        )
        // Each tap asks for a fixed 5, so ten taps ask for 50 in total. The row keeps no count of
        // its own.
        InkButton(
            text = "互动",
            onClick = { model.increaseIntimacy(artifact, 5) },
            modifier = Modifier.weight(1f),
            variant = InkButtonVariant.SECONDARY
        )
    }
}
