/*
 * Draws one selectable row in the list of inheritance targets: a round indicator, then the
 * target's name and level. Whether the row looks selected is worked out on each composition from
 * the shared inheritTargetState. Writing to that state anywhere therefore restyles every row that
 * reads it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun ArtifactSpiritCardContent(
    target: BondedArtifact,
    inheritTargetState: MutableState<BondedArtifact?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection is matched by spiritId, not by object identity, so another instance with the
        // same spiritId still shows as selected. A null state selects no row.
        val selected = inheritTargetState.value?.spiritId == target.spiritId
        val stateColor = if (selected) InkColors.jade else InkColors.paperDark
        // A 20 dp box clipped to 10 dp corners is a circle. When selected it is filled and
        // bordered in jade; otherwise it is paperDark with an inkFaint border.
        Box(modifier = Modifier.size(20.dp).clip(RoundedCornerShape(10.dp)).background(stateColor).border(1.dp, if (selected) InkColors.jade else InkColors.inkFaint, RoundedCornerShape(10.dp)))
        Spacer(modifier = Modifier.width(8.dp))
        Text(target.name + " Lv." + target.level, color = InkColors.ink, style = InkTextStyles.bodyMedium)
    }
}
