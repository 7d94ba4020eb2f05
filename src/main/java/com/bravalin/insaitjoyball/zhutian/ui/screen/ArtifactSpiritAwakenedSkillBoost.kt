/*
 * Renders one fixed cinnabar line in the small body style stating the awakened boost: damage times
 * 1.5, cooldown one round shorter.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Declared on LazyItemScope, so it can be called only inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.ArtifactSpiritAwakenedSkillBoost() {
    Text(
        text = "觉醒强化：伤害×1.5，冷却-1回合",
        style = InkTextStyles.bodySmall,
        color = InkColors.cinnabar
    )
}
