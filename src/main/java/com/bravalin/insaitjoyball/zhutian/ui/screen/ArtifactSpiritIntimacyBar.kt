/*
 * Shows a bonded artifact's intimacy as a jade status bar.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

@Composable
fun LazyItemScope.ArtifactSpiritIntimacyBar(artifact: BondedArtifact) {
    // The maximum is fixed at 100, so intimacy is always drawn on a 0–100 scale.
    InkStatusBar(label = "亲密度", current = artifact.intimacy, max = 100, color = InkColors.jade)
}
