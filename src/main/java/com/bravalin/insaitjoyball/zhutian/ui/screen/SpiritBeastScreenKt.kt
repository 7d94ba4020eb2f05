package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Battle tab: the deployed beast card and the scrollable beast list.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BattleTab(
    beasts: List<SpiritBeast>,
    extendedList: Map<String, BeastExtendedData>,
    onDeployChange: (String, Boolean) -> Unit,
    onStrategyChange: (String, SkillStrategy) -> Unit,
    onClickBeast: (SpiritBeast) -> Unit
) {
    // An empty list shows only this placeholder and returns early, so neither the deployed card
    // nor the list header is drawn.
    if (beasts.isEmpty()) {
        InkCard { Text("暂无灵兽", style = InkTextStyles.bodyMedium, color = InkColors.inkLight) }
        return
    }

    // 当前出战灵兽
    val deployedBeast = beasts.firstOrNull { extendedList[it.id]?.isDeployed == true }

    // 出战灵兽卡片
    if (deployedBeast != null) {
        // A beast is found above only when its entry exists with isDeployed set, so this fallback
        // is never used here; it only turns the nullable lookup into a value. If several beasts
        // are flagged, only the first in list order gets this card, while the list below marks
        // each of them.
        val ext = extendedList[deployedBeast.id] ?: BeastExtendedData(deployedBeast.id)
        InkCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("出战灵兽：", style = InkTextStyles.bodyMedium, color = InkColors.inkLight)
                Text(
                    deployedBeast.name,
                    style = InkTextStyles.bodyMedium,
                    color = InkColors.cinnabar,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(8.dp))
                ElementBadge(deployedBeast.element)
                RealmBadge(deployedBeast.realm, deployedBeast.realmStage)
            }
            Spacer(Modifier.height(4.dp))
            Text("技能策略：${ext.skillStrategy.label}", style = InkTextStyles.bodySmall, color = InkColors.azure)
            // The damage is recalculated on every recomposition of this card, since the result is
            // not remembered.
            Text(
                "自动攻击伤害：${
                    com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.calculateBeastAutoAttackDamage(deployedBeast)
                }",
                style = InkTextStyles.bodySmall, color = InkColors.earth
            )
        }
    } else {
        InkCard {
            Text(
                "当前无出战灵兽，去「培养」标签中设置",
                style = InkTextStyles.bodySmall,
                color = InkColors.inkLight
            )
        }
    }

    Spacer(Modifier.height(4.dp))
    Text("灵兽列表", style = InkTextStyles.titleSmall, color = InkColors.ink)

    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keying by id keeps item state attached to each beast when the list is reordered. Ids
        // must be unique, because Compose rejects duplicate keys in a lazy list. Beasts with no
        // entry in extendedList fall back to a default BeastExtendedData.
        items(beasts, key = { it.id }) { beast ->
            val ext = extendedList[beast.id] ?: BeastExtendedData(beast.id)

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = InkColors.paper.copy(alpha = 0.5f)
            ) {
                // The clickable modifier comes before padding, so the touch area includes the 10
                // dp padding.
                Column(
                    modifier = Modifier
                        .clickable { onClickBeast(beast) }
                        .padding(10.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(beast.name, style = InkTextStyles.bodyMedium, color = InkColors.ink)
                        Spacer(Modifier.width(6.dp))
                        RealmBadge(beast.realm, beast.realmStage)
                        Spacer(Modifier.width(4.dp))
                        ElementBadge(beast.element)
                        // The weighted spacer takes up the leftover width and pushes the deployed
                        // label to the end of the row.
                        Spacer(Modifier.weight(1f))
                        if (ext.isDeployed) {
                            Text("出战", style = InkTextStyles.labelMedium, color = InkColors.jade)
                        }
                    }
                    Text(
                        "攻 ${beast.attack} 防 ${beast.defense} 速 ${beast.speed}",
                        style = InkTextStyles.labelMedium,
                        color = InkColors.inkLight
                    )

                    Spacer(Modifier.height(4.dp))

                    // 出战开关和技能策略（同一行）
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "出战",
                                style = InkTextStyles.labelSmall,
                                color = InkColors.inkLight
                            )
                            Spacer(Modifier.width(4.dp))
                            // The switch holds no state of its own. It only reflects
                            // ext.isDeployed, so a toggle appears only after the caller updates
                            // extendedList and this recomposes.
                            Switch(
                                checked = ext.isDeployed,
                                onCheckedChange = { onDeployChange(beast.id, it) },
                                modifier = Modifier.height(24.dp)
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "策略",
                                style = InkTextStyles.labelSmall,
                                color = InkColors.inkLight
                            )
                            Spacer(Modifier.width(4.dp))
                            // Like the switch, the selected button follows ext.skillStrategy and
                            // changes only after onStrategyChange leads to new data.
                            SingleChoiceSegmentedButtonRow {
                                // The buttons follow the order of SkillStrategy.entries. itemShape
                                // uses the index and the count to round only the outer corners of
                                // the first and last buttons.
                                SkillStrategy.entries.forEachIndexed { index, strategy ->
                                    SegmentedButton(
                                        shape = SegmentedButtonDefaults.itemShape(
                                            index,
                                            SkillStrategy.entries.size
                                        ),
                                        selected = ext.skillStrategy == strategy,
                                        onClick = { onStrategyChange(beast.id, strategy) },
                                        label = {
                                            Text(
                                                strategy.label,
                                                style = InkTextStyles.labelSmall
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                    // The damage line appears only for deployed beasts, matching the deployed card
                    // above.
                    if (ext.isDeployed) {
                        Text(
                            "自动攻击伤害: ${
                                com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.calculateBeastAutoAttackDamage(
                                    beast
                                )
                            }",
                            style = InkTextStyles.labelSmall, color = InkColors.earth
                        )
                    }
                }
            }
        }
    }
}
