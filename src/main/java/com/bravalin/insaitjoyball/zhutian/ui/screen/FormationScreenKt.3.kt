package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog

// The layout dialog lists the slots and placeable items, and the battle dialog
// shows the formation's effects scaled by the level.

// ===== 布局弹窗 =====

@Composable
private fun LayoutDialog(
    formation: Formation,
    slots: List<FormationSlot>,
    onDismiss: () -> Unit,
    onPlaceItem: (Int, String, String) -> Unit,
    onClearSlot: (Int) -> Unit,
    slotBonus: Map<String, Double>
) {
    // 计算槽位数上限
    val slotCount = when (formation.quality) {
        // slotCount only feeds the hint text; the number of rows follows slots.size.
        Quality.COMMON, Quality.SPIRIT -> 3
        Quality.MYSTIC, Quality.TRUE -> 4
        else -> 5
    }

    // 可放置物品（名称, 类型）
    val placeOptions = listOf(
        "灵石矿" to "material",
        "灵兽内丹" to "spirit",
        "法器碎片" to "artifact"
    )

    InkDialog(
        title = "${formation.name}布阵",
        onDismiss = onDismiss
    ) {
        // The height cap keeps long slot lists scrolling inside the dialog.
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 操作提示
            item {
                Text(
                    text = "点击空槽位放置物品，点击已填槽位移除（最多${slotCount}槽）",
                    fontSize = 14.sp,
                    color = InkColors.inkLight,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }

            // 槽位区域
            items(slots.size) { index ->
                val slot = slots[index]
                // The row index is the position in slots, and both callbacks report that position
                // to the caller.
                SlotRow(
                    slot = slot,
                    index = index,
                    formation = formation,
                    availableForplace = placeOptions,
                    onClearSlot = { onClearSlot(index) },
                    onPlaceItem = { itemId, itemType ->
                        onPlaceItem(index, itemId, itemType)
                    }
                )
            }

            // 槽位加成区域
            if (slotBonus.isNotEmpty()) {
                // The divider, title and bonus rows are only emitted when there is at least one
                // bonus.
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    Divider(color = InkColors.inkFaint)
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // 加成标题
                item {
                    Text(
                        text = "槽位加成：",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = InkColors.ink
                    )
                }

                // 当前槽位加成
                val bonusEntries = slotBonus.entries.toList()
                // Rows follow the map's iteration order; the list gives indexed access for items.
                items(bonusEntries.size) { idx ->
                    val (effect, value) = bonusEntries[idx]
                    // Effects without a Chinese label fall back to the raw key rather than being
                    // hidden.
                    val label = slotItemEffectCN[effect] ?: effect
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(text = "📈 $label", fontSize = 14.sp, color = InkColors.ink)
                        // The fraction is truncated to a whole percent, so 0.125 shows "+12%".
                        Text(text = "+${(value * 100).toInt()}%", fontSize = 14.sp, color = InkColors.gold)
                    }
                }
            }

            // 关闭按钮
            item {
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = InkColors.ink)
                ) { Text("关闭") }
            }
        }
    }
}

// ===== 战斗效果弹窗 =====

@Composable
private fun BattleDialog(
    formation: Formation,
    level: Int,
    actualSetupCost: Int,
    onDismiss: () -> Unit
) {
    // Each level above 1 adds 10%: level 1 gives 1.0, level 3 gives 1.2. Nothing clamps the level,
    // so level 0 gives 0.9.
    val multiplier = 1.0 + (level - 1) * 0.1
    // Every effect is scaled by the same factor, whether it holds a fraction or a flat amount.
    val scaledEffects = formation.effects.mapValues { it.value * multiplier }

    InkDialog(
        title = "${formation.name}实战效果",
        onDismiss = onDismiss
    ) {
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { Text("阵法加成：", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = InkColors.ink) }
            item { Divider(color = InkColors.inkFaint) }
            item { Spacer(modifier = Modifier.height(4.dp)) }

            val bonusEntries = scaledEffects.entries.toList()
            items(bonusEntries.size) { index ->
                val (key, value) = bonusEntries[index]
                val label = effectCN[key] ?: key
                // Values below 1 are read as fractions and shown as percentages, others as flat
                // amounts, with truncation in both: 0.15 shows "+15%", 12.0 shows "+12". A
                // fraction scaled to 1 or more switches to the flat form, so 0.95 at level 2
                // (1.045) shows "+1".
                val display = if (value < 1) "+${(value * 100).toInt()}%" else "+${value.toInt()}"
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(label, fontSize = 14.sp, color = InkColors.ink)
                    Text(display, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = InkColors.gold)
                }
            }

            item { Spacer(modifier = Modifier.height(8.dp)) }
            item { Text("使用规则：", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = InkColors.ink) }
            item {
                // setupTime is split into minutes and seconds; for an integer 125 this shows 2分5秒.
                Text("• 布阵时间：${(formation.setupTime / 60)}分${formation.setupTime % 60}秒", fontSize = 13.sp, color = InkColors.inkLight)
            }
            item { Divider(color = InkColors.inkFaint) }
            item { Spacer(modifier = Modifier.height(8.dp)) }
            item {
                Text("• 实际耗时：$actualSetupCost 回合", fontSize = 13.sp, color = InkColors.inkLight)
            }

            item {
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = InkColors.cinnabar)
                ) { Text("关闭") }
            }
        }
    }
}
