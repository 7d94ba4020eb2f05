package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/** 亲密等级徽章 */
@Composable
private fun IntimacyBadge(level: IntimacyLevel) {
    // No else branch, so adding an IntimacyLevel value will not compile until it gets a color here
    // and an effect text in intimacyLevelEffect.
    val color = when (level) {
        IntimacyLevel.STRANGER -> InkColors.inkFaint
        IntimacyLevel.FAMILIAR -> InkColors.inkLight
        IntimacyLevel.CLOSE -> InkColors.azure
        IntimacyLevel.TRUST -> InkColors.jade
        IntimacyLevel.BOND -> InkColors.cinnabar
    }
    // One color gives the fill at 15% alpha and the full-strength border and text. Clip and border
    // share the 2.dp shape so the fill stays inside the outline.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.15f))
            .border(0.5.dp, color, RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp)
    ) {
        Text(
            text = level.label,
            style = InkTextStyles.labelSmall,
            color = color
        )
    }
}

/** 心情徽章 */
@Composable
private fun MoodBadge(mood: BeastMood) {
    val color = when (mood) {
        BeastMood.HAPPY -> InkColors.jade
        BeastMood.NORMAL -> InkColors.inkLight
        BeastMood.DOWN -> InkColors.cinnabar
    }
    // Symbol sits directly before the label with no space.
    val symbol = when (mood) {
        BeastMood.HAPPY -> "☀"
        BeastMood.NORMAL -> "☁"
        BeastMood.DOWN -> "☂"
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.15f))
            .border(0.5.dp, color, RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp)
    ) {
        Text(
            text = "$symbol${mood.label}",
            style = InkTextStyles.labelSmall,
            color = color
        )
    }
}

/** 亲密等级效果描述 */
private fun intimacyLevelEffect(level: IntimacyLevel): String = when (level) {
    // Display text only. Bonuses grow stepwise with level.
    IntimacyLevel.STRANGER -> "无加成"
    IntimacyLevel.FAMILIAR -> "忠诚获取+10%"
    IntimacyLevel.CLOSE -> "攻击+5%"
    IntimacyLevel.TRUST -> "攻击+10%，忠诚获取+20%"
    IntimacyLevel.BOND -> "攻击+15%，防御+10%，忠诚获取+30%"
}
