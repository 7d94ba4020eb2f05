/*
 * Renders, inside a caller's column, a three-line note about releasing a bonded artifact: a
 * heading, a line naming the source artifact, and a bold estimate of the experience passed to the
 * target, with small spacers between.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

class ArtifactInheritanceNote(
    private val source: BondedArtifact,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            "传承说明",
            color = InkColors.ink,
            style = InkTextStyles.labelLarge,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "释放${source.name}，将60%经验传承给目标器灵",
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall,
        )
        Spacer(Modifier.height(2.dp))
        // The estimate is (experience + level * 50) * 0.6, truncated by toInt; for example,
        // experience 120 at level 3 gives (120 + 150) * 0.6 = 162.
        Text(
            "预计传承经验：${((source.experience + source.level * 50) * 0.6).toInt()}",
            color = InkColors.earth,
            style = InkTextStyles.bodyMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}
