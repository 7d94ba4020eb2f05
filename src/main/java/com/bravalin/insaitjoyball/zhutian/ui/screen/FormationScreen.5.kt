package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkOutlinedButton

// Detail dialog for a formation: header, level, effects, description and
// actions laid out in a lazy column. Unlearned formations show only a hint.
@Composable
private fun FormationDetailDialog(
    formation: Formation,
    isLearned: Boolean,
    isActive: Boolean,
    canSetup: Boolean,
    actualSetupCost: Int,
    level: Int,
    levelData: FormationLevelData?,
    onDismiss: () -> Unit,
    onSetup: () -> Unit,
    onUpgrade: () -> Unit,
    onLayout: () -> Unit,
    onBattle: () -> Unit,
    onCounter: () -> Unit
) {
    // The name is masked as "???" until the formation is learned, matching the hint-only body
    // below.
    InkDialog(title = if (isLearned) formation.name else "???", onDismiss = onDismiss) {
        // The height is capped at 600dp, so longer content scrolls inside the dialog.
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The unlearned branch renders no buttons, so none of the action callbacks can fire
            // until the formation is learned.
            if (!isLearned) {
                item {
                    Box(modifier = Modifier.fillMaxSize().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("此阵法尚未领悟")
                            Spacer(Modifier.height(8.dp))
                            Text("${formation.rarity.displayName}阵法", style = MaterialTheme.typography.labelMedium, color = formation.rarity.color.copy(alpha = 0.6f))
                            // The condition line is omitted when learnCondition is null.
                            formation.learnCondition?.let { Text("领悟条件：$it", style = MaterialTheme.typography.bodySmall, color = InkStyle.Brush) }
                        }
                    }
                }
            } else {
                item { Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) { Text("阵法详情", fontWeight = FontWeight.Bold); Surface(color = formation.rarity.color.copy(alpha = 0.15f), shape = RoundedCornerShape(4.dp)) { Text(formation.rarity.displayName, style = MaterialTheme.typography.labelSmall, color = formation.rarity.color, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)) } } }
                item {
                    Column {
                        Text("阵法等级", style = MaterialTheme.typography.labelMedium); Spacer(Modifier.height(4.dp))
                        Text("最高 ${formation.maxLevel} 重", style = MaterialTheme.typography.labelSmall, color = InkStyle.Subtitle)
                    }
                }
                // One dot is drawn per level. A level of 0 or below draws an empty row, because
                // repeat runs zero times.
                item { Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) { repeat(level) { Text(text = "●", style = MaterialTheme.typography.bodyMedium, color = Seal) } } }
                // The HP bonus row is skipped entirely when there is no data for this level.
                if (levelData != null) { item { Column { Text("气血加成 (Max HP)", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium); Text("+ ${levelData.hpBonus}", style = MaterialTheme.typography.bodySmall, color = InkStyle.Accent) } } }
                item { Column { Text("卦象", style = MaterialTheme.typography.labelMedium); Text("${formation.trigram.symbol} ${formation.trigram.displayName}", style = MaterialTheme.typography.bodySmall) } }
                item { Column { Text("定阵消耗", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium); Text("${actualSetupCost} 孤阵值", style = MaterialTheme.typography.bodySmall, color = InkStyle.Warning) } }
                item { Column { Text("性质", style = MaterialTheme.typography.labelMedium); Text("${formation.category.displayName} | ${formation.celestialType.symbol} ${formation.celestialType.displayName} | ${formation.direction.displayName}", style = MaterialTheme.typography.bodySmall) } }
                item { HorizontalDivider() }; item { Text("阵法效果", fontWeight = FontWeight.Medium) }
                // The map entries are copied to a list because items needs a List, and rows follow
                // the map's iteration order.
                formation.effects.entries.toList().let { effectsList ->
                    items(effectsList) { (key, value) ->
                        val effectValue = value * level
                        Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) { Column(modifier = Modifier.weight(1f)) { Text(translateEffectKey(key), style = MaterialTheme.typography.bodySmall) }; Text(translateEffectValue(key, effectValue), style = MaterialTheme.typography.bodySmall, color = InkStyle.Success, fontWeight = FontWeight.Bold) }
                    }
                }
                // The segmented bar appears only above level 1. It draws one equal-width segment
                // per level, so the segments share the full row width.
                if (level > 1) { item { Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) { repeat(level) { Box(Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(3.dp)).background(Seal)) } } } }
                val description = formation.description
                // A whitespace-only description counts as blank and hides both the heading and the
                // body.
                if (description.isNotBlank()) { item { HorizontalDivider(); Text("描述", fontWeight = FontWeight.Medium) }; item { Text(description, style = MaterialTheme.typography.bodySmall, color = InkStyle.Subtitle) } }
                item { HorizontalDivider() }
                item {
                    Column {
                        // The setup button appears only when the formation is inactive and
                        // affordable. Otherwise the row shows the shortfall or the active label.
                        // The cost shown is actualSetupCost, not a value read from the formation.
                        if (!isActive) { if (canSetup) { InkButton(onClick = onSetup, modifier = Modifier.fillMaxWidth()) { Text("定阵（消耗 ${actualSetupCost} 孤阵值）", color = InkStyle.ChuXue) } } else { Text("孤阵值不足（需要 ${actualSetupCost}）", style = MaterialTheme.typography.labelSmall, color = Crimson) } } else { Text("已定阵", style = MaterialTheme.typography.labelMedium, color = InkStyle.Success) }
                        Spacer(Modifier.height(4.dp))
                        // Upgrade is offered for every learned formation, whether or not it is
                        // active.
                        InkOutlinedButton(onClick = onUpgrade, modifier = Modifier.fillMaxWidth()) { Text("升级", maxLines = 1) }
                    }
                }
                item { Spacer(Modifier.height(4.dp)); Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) { InkOutlinedButton(onClick = onLayout, modifier = Modifier.weight(1f)) { Text("布阵", maxLines = 1, textAlign = androidx.compose.ui.text.style.TextAlign.Center) }; InkOutlinedButton(onClick = onBattle, modifier = Modifier.weight(1f)) { Text("排兵", maxLines = 1, textAlign = androidx.compose.ui.text.style.TextAlign.Center) }; InkOutlinedButton(onClick = onCounter, modifier = Modifier.weight(1f)) { Text("破局", maxLines = 1, textAlign = androidx.compose.ui.text.style.TextAlign.Center) } } }
            }
        }
    }
}
