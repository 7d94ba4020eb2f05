package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Dialog for a beast's gear: the upper part lists every slot with what is in it, and the lower
 * part lists every item that can be equipped, marked as equipped, available or not yet obtained.
 */
@Composable
private fun EquipDialog(
    beast: SpiritBeast,
    extData: BeastExtendedData,
    availableEquipments: List<BeastEquipment>,
    isEquipmentAcquired: (String) -> Boolean,
    onEquip: (BeastEquipment) -> Unit,
    onUnequip: (BeastEquipmentSlot) -> Unit,
    onDismiss: () -> Unit,
) {
    InkDialog(
        title = "灵兽装备",
        onDismiss = onDismiss,
    ) {
        Column {
            // 当前装备
            Text("当前装备：", style = InkTextStyles.labelMedium, color = InkColors.inkLight)
            Spacer(modifier = Modifier.height(4.dp))
            // Slots are looked up in extData.equipment by the enum entry's name, so renaming an
            // entry hides any gear stored under the old name.
            BeastEquipmentSlot.entries.forEach { slot ->
                val equip = extData.equipment[slot.name]
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${slot.label}：",
                        style = InkTextStyles.bodySmall,
                        color = InkColors.inkLight,
                        modifier = Modifier.width(50.dp)
                    )
                    if (equip != null) {
                        Text(
                            equip.name + "（气血+${equip.hpBonus} 攻+${equip.attackBonus} 防+${equip.defenseBonus} 速+${equip.speedBonus}）",
                            style = InkTextStyles.bodySmall,
                            color = InkColors.ink,
                            modifier = Modifier.weight(1f)
                        )
                        // The unequip button appears only for an occupied slot, so onUnequip is
                        // never called for an empty one.
                        InkButton(text = "卸下", onClick = { onUnequip(slot) }, variant = InkButtonVariant.DANGER, modifier = Modifier.width(50.dp))
                    } else {
                        Text("空", style = InkTextStyles.bodySmall, color = InkColors.inkFaint, modifier = Modifier.weight(1f))
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
            }

            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // 可装备物品列表
            Text("可装备物品（需先从坊市购买，装备消耗300灵石）：", style = InkTextStyles.labelMedium, color = InkColors.earth)
            Spacer(modifier = Modifier.height(4.dp))

            // The fixed height keeps the list bounded, so it scrolls inside the dialog instead of
            // growing with the number of items.
            LazyColumn(
                modifier = Modifier.height(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                items(availableEquipments) { equip ->
                    val owned = extData.ownedEquipments.any { it == equip.id }
                    val acquired = isEquipmentAcquired(equip.id)
                    // Only items that are neither acquired nor owned are greyed out. An owned item
                    // keeps normal colours even if isEquipmentAcquired returns false for it.
                    val notAcquired = !acquired && !owned

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (notAcquired) InkColors.paperDark else InkColors.paper)
                            .clickable(enabled = acquired && !owned) {
                                // A click is enabled only when the item is acquired and not
                                // already owned. Beyond that flag, this dialog makes no other
                                // check before calling onEquip.
                                onEquip(equip)
                            }
                            .padding(6.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    "${equip.slot.label}：${equip.name}",
                                    style = InkTextStyles.bodySmall,
                                    color = if (notAcquired) InkColors.inkLight else InkColors.ink,
                                    fontWeight = FontWeight.Medium
                                )
                                Text(
                                    "气血+${equip.hpBonus} 攻+${equip.attackBonus} 防+${equip.defenseBonus} 速+${equip.speedBonus}",
                                    style = InkTextStyles.labelSmall,
                                    color = if (notAcquired) InkColors.inkFaint else InkColors.inkLight
                                )
                                Text(
                                    equip.description,
                                    style = InkTextStyles.labelSmall,
                                    color = if (notAcquired) InkColors.inkFaint else InkColors.inkFaint
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            // Owned is checked first, so an item that is both owned and acquired
                            // shows "已装备" rather than "装备".
                            if (owned) {
                                Text("已装备", style = InkTextStyles.labelSmall, color = InkColors.cinnabar)
                            } else if (acquired) {
                                Text("装备", style = InkTextStyles.labelSmall, color = InkColors.jade)
                            } else {
                                Text("未获取", style = InkTextStyles.labelSmall, color = InkColors.inkFaint)
                            }
                        }
                    }
                }
            }
        }
    }
}
