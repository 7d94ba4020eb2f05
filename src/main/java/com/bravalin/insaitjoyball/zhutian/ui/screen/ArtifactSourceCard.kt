/*
 * Renders a card for the artifact whose effect will be passed on. It shows a header row with the
 * spirit element and the name plus level, then the current-level effect, then in gold the effect
 * after being inherited. Everything is read from the given BondedArtifact, and no state is held
 * here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun ArtifactSourceCard(source: BondedArtifact) {
    InkCard {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The element label takes its color from SpiritColorResolver, so the header tint
                // follows the artifact's spirit element.
                Text(source.spiritElement.emoji + " " + source.spiritElement.displayName, fontSize = 15.sp, color = SpiritColorResolver.element(source.spiritElement))
                Text(" || " + source.name + "  Lv." + source.level, style = InkTextStyles.titleSmall)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text("当前状态：" + source.currentLevelEffect, style = InkTextStyles.bodyMedium)
            Spacer(modifier = Modifier.height(4.dp))
            // Gold sets the after-inheritance line apart from the current-state line above it.
            Text("被继承后：" + source.nextLevelEffect, color = InkColors.gold, style = InkTextStyles.bodyMedium)
        }
    }
}
