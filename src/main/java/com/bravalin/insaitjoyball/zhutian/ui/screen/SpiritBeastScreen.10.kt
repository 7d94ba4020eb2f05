package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// This part of the file draws the card for a captured beast: its portrait tile,
// name, element, realm, deployment and evolution tags, and its status bars.
// Members declared elsewhere in this file that this part uses:
//   fun getIntimacyLevel(intimacy: Int): IntimacyLevel
//   @Composable fun IntimacyBadge(level: IntimacyLevel)
//   @Composable fun MoodBadge(mood: BeastMood)
//   @Composable fun ElementBadge(type: ElementType)
//   fun elementColor(element: ElementType): Color
/**
 * 灵兽列表卡片
 */
@Composable
private fun CapturedBeastCard(
    beast: SpiritBeast,
    extData: BeastExtendedData?,
    onClick: () -> Unit
) {
    InkCard(
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tile background is the element colour at 15% opacity, while the initial uses the
            // full colour.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(elementColor(beast.element).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // An empty name falls back to "?" so the portrait tile is never blank.
                Text(
                    beast.name.firstOrNull()?.toString() ?: "?",
                    color = elementColor(beast.element),
                    style = InkTextStyles.titleSmall,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.width(10.dp))

            // The weight makes this column take whatever width is left after the 40dp tile and the
            // 10dp gap.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(beast.name, color = InkColors.ink, style = InkTextStyles.bodyMedium, fontWeight = FontWeight.Medium)
                    Spacer(modifier = Modifier.width(6.dp))
                    ElementBadge(beast.element)
                    // A missing extData counts as not deployed, so the 出战 tag shows only when the
                    // flag is known to be true.
                    if (extData?.isDeployed == true) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(2.dp))
                                .background(InkColors.cinnabar.copy(alpha = 0.15f))
                                .border(0.5.dp, InkColors.cinnabar, RoundedCornerShape(2.dp))
                                .padding(horizontal = 4.dp, vertical = 1.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text("出战", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(2.dp))
                RealmBadge(realm = beast.realm, stage = beast.realmStage)

                // 亲密度等级
                if (extData != null) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The level comes from the same intimacy value that drives the bar below,
                        // so the badge and the bar always read one number.
                        IntimacyBadge(getIntimacyLevel(extData.intimacy))
                        Spacer(modifier = Modifier.width(4.dp))
                        MoodBadge(extData.mood)
                        // A stage of zero or below hides the tag entirely; stage 2, for example,
                        // shows "阶2".
                        if (extData.evolutionStage > 0) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(InkColors.earth.copy(alpha = 0.15f))
                                    .border(0.5.dp, InkColors.earth, RoundedCornerShape(2.dp))
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text("阶${extData.evolutionStage}", color = InkColors.earth, style = InkTextStyles.labelSmall)
                            }
                        }
                    }
                }
            }
        }

        // The status bars sit outside the Row, so they span the full card width under the tile
        // rather than beside it.
        Spacer(modifier = Modifier.height(6.dp))
        InkStatusBar(label = "忠诚", value = beast.loyalty, maxValue = 100, barColor = InkColors.jade)
        Spacer(modifier = Modifier.height(4.dp))
        InkStatusBar(label = "经验", value = beast.experience, maxValue = 1000, barColor = InkColors.azure)

        // 亲密度进度条
        if (extData != null) {
            Spacer(modifier = Modifier.height(4.dp))
            // Intimacy uses a fixed scale of 120, unlike loyalty at 100 and experience at 1000.
            InkStatusBar(label = "亲密度", value = extData.intimacy, maxValue = 120, barColor = InkColors.purple)
        }
    }
}
