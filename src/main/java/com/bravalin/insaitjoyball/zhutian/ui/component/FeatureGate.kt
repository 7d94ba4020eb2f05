/*
 * Renders a full-screen placeholder for a feature that is still locked. It shows an optional back
 * bar at the top, then a centered block with a lock glyph, a heading, a description and the unlock
 * requirement. Every text parameter defaults to empty. An empty value either drops its piece or
 * swaps it for a generic one, so callers pass only what they know.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 玩法未解锁占位页
 */
@Composable
fun FeatureLockedScreen(
    description: String = "",
    featureName: String = "",
    requiredStageLabel: String = "",
    onBack: (() -> Unit)? = null
) {
    // Top arrangement keeps the optional back bar pinned to the top edge above the centered block.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null callback means no back bar is drawn at all, so the screen offers no built-in way
        // back.
        if (onBack != null) {
            BackBar("返回", onBack)
        }
        // weight(1f) gives this column all the height left after the back bar. Center arrangement
        // therefore centers the content in that remaining space, not in the whole screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 锁图标
            Text(
                text = "🔒",
                style = InkTextStyles.titleLarge
            )
            Spacer(Modifier.height(16.dp))
            // 功能名称
            if (featureName.isNotEmpty()) {
                // The name is wrapped in corner brackets before the fixed suffix; for example,
                // featureName "X" yields 「X」尚未解锁.
                Text(
                    text = "「$featureName」尚未解锁",
                    color = InkColors.ink,
                    style = InkTextStyles.titleMedium
                )
            } else {
                // Falls back to the bare phrase when no feature name is given.
                Text(
                    text = "尚未解锁",
                    color = InkColors.ink,
                    style = InkTextStyles.titleMedium
                )
            }
            Spacer(Modifier.height(8.dp))
            // 功能描述
            if (description.isNotEmpty()) {
                Text(
                    text = description,
                    color = InkColors.inkLight,
                    style = InkTextStyles.bodyMedium
                )
            }
            // 解锁条件
            if (requiredStageLabel.isNotEmpty()) {
                // The spacer sits inside the condition, so no stray gap remains when there is no
                // requirement.
                Spacer(Modifier.height(4.dp))
                // The label is appended after 达到 as given, so callers must supply the full stage
                // wording.
                Text(
                    text = "解锁条件：达到$requiredStageLabel",
                    color = InkColors.cinnabar,
                    style = InkTextStyles.bodySmall
                )
            }
        }
    }
}
