package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Breeding tab: pick two parents from the list, preview the pairing and start breeding.
@Composable
private fun BreedingTab(
    beasts: List<SpiritBeast>,
    extendedData: Map<String, BeastExtendedData>,
    onBreed: (String, String) -> Unit,
    onWatchAd: () -> Unit
) {
    // Returning before remember means the selection state leaves composition whenever fewer than
    // two beasts exist, so both slots come back empty.
    if (beasts.size < 2) {
        InkCard { Text("需要至少2只灵兽才能繁殖", color = InkColors.inkLight, style = InkTextStyles.bodyMedium) }
        return
    }
    var parent1 by remember { mutableStateOf<SpiritBeast?>(null) }
    var parent2 by remember { mutableStateOf<SpiritBeast?>(null) }

    InkCard {
        Text("灵兽繁殖", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.titleSmall)
        Text("同种类灵兽可繁殖后代，消耗1000灵石，消耗品质×80%，无最低限制", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        Text("繁殖冷却时间：7天", color = InkColors.gold, style = InkTextStyles.bodySmall)
    }

    Spacer(Modifier.height(4.dp))

    // === 语义化 Pick-Two Breeding Slots ===
    val p1 = parent1
    // Copied into plain locals because delegated state vars cannot be smart-cast; the breed click
    // handler also captures these snapshots.
    val p2 = parent2

    if (p1 != null && p2 != null) {
        val data1 = extendedData[p1.id]
        val data2 = extendedData[p2.id]
        val sameSpecies = p1.species == p2.species
        val canBreedNow = sameSpecies && p1.id != p2.id
        val now = System.currentTimeMillis()
        // Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
        val cd = 7L * 86400000L
        // A beast with no extended data is treated as never bred, so it is never on cooldown.
        val cd1 = data1 != null && (now - data1.lastBreedTime) < cd
        val cd2 = data2 != null && (now - data2.lastBreedTime) < cd

        // Card A: Active Breeding Preview
        InkCard {
            Text("繁殖预览", color = InkColors.earth, fontWeight = FontWeight.Bold, style = InkTextStyles.labelMedium)
            Spacer(Modifier.height(4.dp))
            // Parent display with element icons
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(p1.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
                    ElementBadge(p1.element)
                }
                Text("×", color = InkColors.cinnabar, style = InkTextStyles.titleMedium)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(p2.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
                    ElementBadge(p2.element)
                }
            }
            Spacer(Modifier.height(4.dp))

            // Rich state texts
            if (!sameSpecies) Text("⚠ 种类不同，无法繁殖", color = InkColors.cinnabar, style = InkTextStyles.bodySmall)
            // cd1 is only true when data1 is non-null, so the 0L fallback is never used. Integer
            // division plus one rounds up: 2.5 days left gives 2 + 1 = 3.
            if (cd1) { val rem = ((cd - (now - (data1?.lastBreedTime ?: 0L))) / 86400000L).toInt() + 1
                Text("⚠ ${p1.name}冷却中（${rem}天）", color = InkColors.cinnabar, style = InkTextStyles.bodySmall) }
            if (cd2) { val rem = ((cd - (now - (data2?.lastBreedTime ?: 0L))) / 86400000L).toInt() + 1
                Text("⚠ ${p2.name}冷却中（${rem}天）", color = InkColors.cinnabar, style = InkTextStyles.bodySmall) }

            if (cd1 || cd2) {
                Spacer(Modifier.height(4.dp))
                InkButton(
                    text = "观仙缘·灵兽繁殖CD加速",
                    onClick = onWatchAd,
                    modifier = Modifier.fillMaxWidth(), variant = InkButtonVariant.GHOST
                )
            }

            // This is the same condition as canBreedNow && !cd1 && !cd2, which also gates the
            // button below.
            if (sameSpecies && !cd1 && !cd2 && p1.id != p2.id) {
                Text("✓ 可以繁殖，消耗1000灵石", color = InkColors.jade, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(4.dp))
                // The offspring estimate is the plain average of both parents' hp and attack.
                Text("后代预估属性：气血~${(p1.hp + p2.hp) / 2} 攻击~${(p1.attack + p2.attack) / 2}", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            }
            Spacer(Modifier.height(8.dp))
            InkButton(
                text = "开始繁殖",
                onClick = {
                    if (canBreedNow && !cd1 && !cd2) {
                        onBreed(p1.id, p2.id)
                        // Both slots are cleared after a breed, which removes the preview card
                        // until two new parents are picked.
                        parent1 = null; parent2 = null
                    }
                },
                variant = InkButtonVariant.PRIMARY,
                enabled = (canBreedNow && !cd1 && !cd2)
            )
        }
    }

    Spacer(Modifier.height(4.dp))
    Text("选择亲代（点击选择）", color = InkColors.inkLight, style = InkTextStyles.labelMedium)

    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Items are keyed by beast id, so ids must be unique; LazyColumn rejects duplicate keys.
        items(beasts, key = { it.id }) { beast ->
            val isP1 = parent1?.id == beast.id
            val isP2 = parent2?.id == beast.id
            val data = extendedData[beast.id]
            // The time is read only during composition, so the cooldown and remaining days refresh
            // only on recomposition.
            val now = System.currentTimeMillis()
            val cooldownMs = 7L * 86400000L // 7天
            val onCooldown = data != null && (now - data.lastBreedTime) < cooldownMs
            // Any species can fill an empty slot, and the mismatch warning shows in the preview.
            // Once both slots are full, only beasts of parent1's species can be picked. A selected
            // beast stays selectable so it can be toggled off.
            val canSelect = !onCooldown && (isP1 || isP2 || parent1 == null || parent2 == null || parent1?.species == beast.species)
            val isSelected = isP1 || isP2
            // Modulo keeps the index inside the palette when there are more rarities than colors.
            val rarityColor = InkColors.beastRarity[beast.rarity.ordinal % InkColors.beastRarity.size]

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (isSelected) Modifier.glowBorder(rarityColor, 2.dp, 6.dp) else Modifier)
                    .border(BorderStroke(if (isSelected) 2.dp else 1.dp,
                        if (isSelected) InkColors.cinnabar else if (!canSelect) InkColors.inkFaint else InkColors.jade),
                        inkCardShape())
                    .clickable(enabled = canSelect || isSelected) {
                        // Branch order matters. Clicking a selected beast frees only its own slot.
                        // Empty slots fill parent1 first, then parent2. With both full, the beast
                        // replaces parent1 and parent2 is cleared.
                        when {
                            isP1 -> { parent1 = null }
                            isP2 -> { parent2 = null }
                            parent1 == null -> { parent1 = beast }
                            parent2 == null -> { parent2 = beast }
                            else -> { parent1 = beast; parent2 = null }
                        }
                    },
                color = InkColors.paperDark, shape = inkCardShape()
            ) {
                Column(Modifier.padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            if (isP1) Text("【父】", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.labelMedium)
                            if (isP2) Text("【母】", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.labelMedium)
                            Text(beast.name, color = InkColors.ink, fontWeight = FontWeight.Bold, style = InkTextStyles.bodyMedium)
                            Text("[${beast.rarity.label}]", color = rarityColor, style = InkTextStyles.labelMedium)
                            Text(beast.element.label, color = beast.element.iconTint, style = InkTextStyles.labelSmall)
                        }
                        if (onCooldown) {
                            // onCooldown is only true when data is non-null.
                            val remaining = ((cooldownMs - (now - data!!.lastBreedTime)) / 86400000L).toInt() + 1
                            Text("冷却${remaining}天", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Lv.${beast.level}", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                        Text("气血:${beast.hp}", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        Text("攻:${beast.attack}", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        Text("法防:${beast.magicDef}", color = InkColors.jade, style = InkTextStyles.labelSmall)
                    }
                    Text(beast.getClassLevelName(), color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                    // 品质可视化
                    QualityBar(beast.quality, Modifier.clickable { /* no-op to prevent parent click */ })
                }
            }
        }
    }
}
