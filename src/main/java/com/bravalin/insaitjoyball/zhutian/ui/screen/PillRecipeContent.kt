/*
 * Renders one pill recipe inside the caller's Column. A header row holds the name, a quality badge
 * and a category badge. Below it come the effect and materials lines, and a source line only when
 * a non-blank source exists.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
internal fun ColumnScope.PillRecipeContent(spec: SinglePlayerContentCatalog.PillSpec) {
    Row(
     verticalAlignment = Alignment.CenterVertically,
     modifier = Modifier
    ) {
        Text(
         spec.name,
         color = InkColors.ink,
         style = InkTypography.bodyMedium
        )
        Spacer(modifier = Modifier.width(6.dp))
        // Both the badge label and its colouring come from the pill's quality value.
        InkBadge(spec.quality.label, spec.quality)
        Spacer(modifier = Modifier.width(6.dp))
        // The category badge is always styled as Quality.COMMON, so only the quality badge carries
        // rarity styling.
        InkBadge(spec.category.label, Quality.COMMON)
    }
    Spacer(modifier = Modifier.height(4.dp))
    Text(
     "效果：${spec.effect}",
     color = InkColors.jade,
     style = InkTypography.bodySmall
    )
    Spacer(modifier = Modifier.height(2.dp))
    // Materials are joined with "、", so ["X","Y","Z"] renders as "所需：X、Y、Z". An empty list shows
    // only the label.
    Text(
     "所需：${spec.materials.joinToString("、")}",
     color = InkColors.inkLight,
     style = InkTypography.bodySmall
    )
    // An empty or whitespace-only discovery source omits both the 2.dp spacer and the source text,
    // so the column ends at the materials line.
    if (spec.discoverySource.isNotBlank()) {
        Spacer(modifier = Modifier.height(2.dp))
        Text(
         "来源：${spec.discoverySource}",
         color = InkColors.inkFaint,
         style = InkTypography.bodySmall
        )
    }
}
