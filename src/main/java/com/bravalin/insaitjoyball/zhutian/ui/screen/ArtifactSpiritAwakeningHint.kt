/*
 * Shows a small light-ink hint that awakening unlocks only after every task is finished; the
 * LazyItemScope receiver allows calls only inside lazy list items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritAwakeningHint() {
    Text("完成所有任务后方可觉醒", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
}
