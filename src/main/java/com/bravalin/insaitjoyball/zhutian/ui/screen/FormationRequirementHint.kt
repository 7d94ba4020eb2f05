/*
 * Emits two text lines telling the player a formation is not yet learned. The first is a medium
 * body notice, and the second is a fainter hint naming the formation's required realm label, with
 * collected fragments as the alternative route.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

class FormationRequirementHint(
    private val formation: Formation
) {
    @Composable
    fun LazyItemScope.Content() {
        Text(
            text = "尚未习得此阵法",
            style = InkTypography.bodyMedium,
            color = InkColors.inkLight
        )
        // Only the realm label changes per formation; the rest of this hint is fixed text.
        Text(
            text = "需达到${formation.requiredRealm.label}境界，或收集足够残卷",
            style = InkTypography.bodySmall,
            color = InkColors.inkFaint
        )
    }
}
