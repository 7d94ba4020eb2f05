/*
 * Shows a bonded artifact's current experience against the amount needed for its next level, as an
 * azure status bar.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpirit
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

@Composable
fun LazyItemScope.ArtifactSpiritExperienceBar(artifact: BondedArtifact, spirit: ArtifactSpirit) {
    // The bar's maximum is not stored. It is recomputed on each composition from the artifact's
    // level and the spirit's growth rate, so it changes whenever either of them changes.
    val expThreshold = ArtifactSpiritEngine.experienceToLevel(artifact.level, spirit.growthRate)
    InkStatusBar(label = "经验", current = artifact.experience, max = expThreshold, color = InkColors.azure)
}
