package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
private fun ItemDetailDialog(
    item: Item,
    onDismiss: () -> Unit,
    onEquip: () -> Unit,
    onUse: () -> Unit,
    onDiscard: () -> Unit,
    useResult: String? = null,
    useError: String? = null,
    highlighted: Boolean = false,
) {
    // The dialog title is the item's name, and closing it runs onDismiss.
    InkDialog(
        title = item.name,
        onDismiss = onDismiss,
    ) {
        // The info column is capped at 300dp and scrolls on its own, so a long effect or recipe
        // list cannot push the action row below the dialog's visible area.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Scrollable info area
            Column(
                modifier = Modifier
                    .heightIn(max = 300.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Use result banner
                if (useResult != null) {
                    // The result and error banners are independent, so both show, result first,
                    // when both messages are non-null. Clip comes before background so the fill
                    // takes the rounded shape. Padding comes after the border so the text sits
                    // inside it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(InkColors.jade.copy(alpha = 0.1f))
                            .border(1.dp, InkColors.jade.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                            .padding(12.dp),
                    ) {
                        Column {
                            Text(
                                text = "使用成功",
                                style = InkTypography.labelMedium,
                                color = InkColors.jade,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = useResult,
                                style = InkTypography.bodyMedium,
                                color = InkColors.jade,
                            )
                        }
                    }
                }

                // Use error banner
                if (useError != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(InkColors.cinnabar.copy(alpha = 0.1f))
                            .border(1.dp, InkColors.cinnabar.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                            .padding(12.dp),
                    ) {
                        Column {
                            Text(
                                text = "使用失败",
                                style = InkTypography.labelMedium,
                                color = InkColors.cinnabar,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = useError,
                                style = InkTypography.bodyMedium,
                                color = InkColors.cinnabar,
                            )
                        }
                    }
                }

                // Quality
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("品质", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    // The quality value serves as both the badge text source and its variant, so
                    // the badge style always follows the item's quality.
                    InkBadge(text = item.quality.label, quality = item.quality)
                }

                // Quantity
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("数量", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        item.quantity.toString(),
                        color = InkColors.ink,
                        style = InkTypography.bodyMedium,
                    )
                }

                // Slot & Element (for artifacts)
                if (item.type == ItemType.ARTIFACT) {
                    // Slot and element rows are checked only for artifacts, and each row is
                    // dropped on its own when its value is null.
                    item.slot?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("槽位", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                it.label,
                                color = InkColors.ink,
                                style = InkTypography.bodyMedium,
                            )
                        }
                    }
                    item.element?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("元素", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                it.label,
                                color = InkColors.ink,
                                style = InkTypography.bodyMedium,
                            )
                        }
                    }
                }

                // Effects (artifacts, consumables, skills and techniques)
                if ((item.type == ItemType.ARTIFACT || item.type == ItemType.CONSUMABLE
                        || item.type == ItemType.SKILL || item.type == ItemType.TECHNIQUE)
                    && item.effects.isNotEmpty()
                ) {
                    // Effects appear only for artifacts, consumables, skills and techniques. Any
                    // other type never shows them, even with a non-empty effects list. An empty
                    // list also hides the divider and heading.
                    InkDivider()
                    Text(
                        "效果",
                        style = InkTypography.labelLarge,
                        color = InkColors.ink,
                    )
                    // Each effect becomes one bullet line, in list order, with its text built by
                    // describeEffect from the effect's type and params.
                    item.effects.forEach { config ->
                        val desc = describeEffect(config.type, config.params)
                        Text(
                            text = "· $desc",
                            color = InkColors.inkLight,
                            style = InkTypography.bodySmall,
                        )
                    }
                }

                // Description
                if (!item.description.isNullOrBlank()) {
                    InkDivider()
                    // The isNullOrBlank check above rules out null, so this assertion is reached
                    // only with a non-blank description.
                    Text(
                        text = item.description!!,
                        style = InkTypography.bodySmall,
                        color = InkColors.inkLight,
                    )
                }

                // Recipe info (for materials)
                if (item.type == ItemType.MATERIAL) {
                    // Materials are matched to catalog entries by display name, and the first
                    // match wins. If no entry has this name, the whole usage and recipe section is
                    // left out.
                    val matSpec = SinglePlayerContentCatalog.materials.find { it.name == item.name }
                    if (matSpec != null) {
                        InkDivider()
                        Text("使用", style = InkTypography.labelLarge, color = InkColors.ink)
                        Text(
                            text = matSpec.uses.joinToString("、"),
                            style = InkTypography.bodySmall,
                            color = InkColors.inkLight,
                        )
                        Text(
                            text = "来源：${matSpec.sources.joinToString("、")}",
                            style = InkTypography.bodySmall,
                            color = InkColors.inkFaint,
                        )

                        // Find pills/artifacts that use this material
                        val usedPills = SinglePlayerContentCatalog.pills.filter { it.materials.contains(item.name) }
                        val usedArtifacts = SinglePlayerContentCatalog.artifacts.filter { it.materials.contains(item.name) }
                        // The related-recipes heading appears only if at least one pill or
                        // artifact lists this name among its materials. Pills are listed before
                        // artifacts, each in catalog order.
                        if (usedPills.isNotEmpty() || usedArtifacts.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Text("相关配方", style = InkTypography.labelLarge, color = InkColors.ink)
                            usedPills.forEach { pill ->
                                Text(
                                    "· ${pill.name}（${pill.quality.label}丹方）",
                                    style = InkTypography.bodySmall,
                                    color = InkColors.azure,
                                )
                            }
                            usedArtifacts.forEach { artifact ->
                                Text(
                                    "· ${artifact.name}（${artifact.quality.label}器方）",
                                    style = InkTypography.bodySmall,
                                    color = InkColors.azure,
                                )
                            }
                        }
                    }
                }
            }

            InkDivider()

            // Action buttons (always visible, outside scroll)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every shown button takes weight 1f, so the row is split evenly. An artifact or
                // usable item gets two half-width buttons. Any other type shows only the discard
                // button, at full width.
                if (item.type == ItemType.ARTIFACT) {
                    InkButton("装备", onEquip, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                }
                if (item.type == ItemType.CONSUMABLE || item.type == ItemType.SKILL || item.type == ItemType.TECHNIQUE) {
                    // The else branch can only be a consumable here, because the enclosing check
                    // admits just consumables, skills and techniques.
                    val actionLabel = when (item.type) {
                        ItemType.SKILL -> "学习"
                        ItemType.TECHNIQUE -> "修炼"
                        else -> "使用"
                    }
                    InkButton(actionLabel, onUse, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                }
                InkButton("丢弃", onDiscard, modifier = Modifier.weight(1f), variant = InkButtonVariant.DANGER)
            }
        }
    }
}
