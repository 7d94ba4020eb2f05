/*
 * Shows the chosen color scheme as a clickable preview card and, when expanded, a list of every
 * preset below it. The preview is painted only from the color parameters, not from the matching
 * preset, so it changes only when the caller passes new colors after onSelected. The matching
 * preset supplies just the label and description, while each list row is drawn in that preset's
 * own paper and ink colors. Whether the list is open is local remembered state; picking a row
 * reports the key upward and closes the list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.ColorPreset
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 配色方案选择：预览当前配色（卡片与血条），点开后列出全部预设。
 */
@Composable
fun ColorPresetDropdown(
    presets: List<ColorPreset>,
    selectedKey: String,
    onSelected: (String) -> Unit,
    primaryColor: Color,
    backgroundColor: Color,
    secondaryColor: Color,
    borderColor: Color,
    textPrimaryColor: Color,
    accentColor: Color,
    bloodBgColor: Color,
    bloodBorderColor: Color,
    bloodAccentColor: Color
) {
    // Plain remember, so the list starts collapsed again whenever this composable leaves and
    // re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    // Null when no preset has selectedKey; the header then falls back to the raw key and the
    // description line is skipped.
    val selected = presets.firstOrNull { it.key == selectedKey }
    val shape = RoundedCornerShape(4.dp)

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // 当前配色预览，点击展开/收起
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor, shape)
                .border(1.dp, borderColor, shape)
                .clickable { expanded = !expanded }
                .padding(10.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(selected?.label ?: selectedKey, color = textPrimaryColor, style = InkTextStyles.bodyMedium)
                Text(if (expanded) "▲" else "▼", color = primaryColor, style = InkTextStyles.labelSmall)
            }
            selected?.let {
                Text(it.description, color = primaryColor, style = InkTextStyles.bodySmall)
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The two swatches have equal weight, so they split the row width evenly between
                // the secondary and accent colors.
                Box(modifier = Modifier.weight(1f).height(8.dp).background(secondaryColor, shape))
                Box(modifier = Modifier.weight(1f).height(8.dp).background(accentColor, shape))
            }
            // 血条预览
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .height(10.dp)
                    .background(bloodBgColor, shape)
                    .border(1.dp, bloodBorderColor, shape)
            ) {
                // Fixed 70% fill: a sample health bar showing the accent color over the
                // background, not a live value.
                Box(modifier = Modifier.fillMaxWidth(0.7f).fillMaxHeight().background(bloodAccentColor, shape))
            }
        }

        if (expanded) {
            presets.forEach { preset ->
                val isSelected = preset.key == selectedKey
                // The current preset gets a 2 dp border in primaryColor; each other row gets a 1
                // dp border in its own faint ink color.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(preset.paper, shape)
                        .border(if (isSelected) 2.dp else 1.dp, if (isSelected) primaryColor else preset.inkFaint, shape)
                        .clickable {
                            // The key is reported before the list closes; the preview above keeps
                            // the old colors until the caller recomposes this with new ones.
                            onSelected(preset.key)
                            expanded = false
                        }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(preset.label, color = preset.ink, style = InkTextStyles.bodyMedium)
                    Text(preset.description, color = preset.inkLight, style = InkTextStyles.bodySmall)
                }
            }
        }
    }
}
