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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlin.ranges.coerceAtMost
import kotlin.text.repeat

// Lore panel of a spirit beast: its background story, habitat, evolution path and base stats.
@Composable
private fun BeastLoreContent(lore: BeastLore) {
    Column {
        // The species may be missing from the pool, so spirit can be null. The lore text below is
        // still shown, but the badges and the stats block are left out.
        val spirit = SpiritBeastPool.getBySpecies(lore.species)

        // 属性 + 境界行
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no spirit this Row stays empty, though the 8dp spacer below still follows it.
            if (spirit != null) {
                ElementBadge(spirit.element)
                Spacer(modifier = Modifier.width(6.dp))
                RealmBadge(spirit.realm, spirit.realmStage)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 水墨分隔线
        InkDivider()

        Spacer(modifier = Modifier.height(8.dp))

        // 背景故事
        Text(
            text = "背景故事",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = lore.description,
            color = InkColors.ink,
            style = InkTextStyles.bodyMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 栖息地
        Text(
            text = "栖息地",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = lore.habitat,
            color = InkColors.azure,
            style = InkTextStyles.bodyMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 进化路线
        Text(
            text = "进化路线",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An arrow goes only before steps after the first, so N steps give N-1 arrows. For
            // example, three steps render as A → B → C. An empty path leaves the row blank.
            lore.evolutionPath.forEachIndexed { index, step ->
                if (index > 0) {
                    Text(
                        text = "→",
                        color = InkColors.inkFaint,
                        style = InkTextStyles.bodySmall
                    )
                }
                // 进化路线节点：圆角边框 + 大地色背景
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(InkColors.earth.copy(alpha = 0.1f))
                        .border(
                            width = 0.5.dp,
                            color = InkColors.earth.copy(alpha = 0.5f),
                            shape = RoundedCornerShape(2.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = step,
                        color = InkColors.earth,
                        style = InkTextStyles.labelSmall
                    )
                }
            }
        }

        // 基础属性（如果找到了精灵数据）
        if (spirit != null) {
            // The divider and stats come only with pool data, so a lore-only beast ends right
            // after its evolution path.
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "基础属性",
                color = InkColors.earth,
                fontWeight = FontWeight.Bold,
                style = InkTextStyles.labelMedium
            )
            Spacer(modifier = Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // SpaceBetween pins the first and last stat to the row edges and spreads the
                // middle two evenly.
                StatItem("气血", spirit.hp.toString())
                StatItem("攻击", spirit.attack.toString())
                StatItem("防御", spirit.defense.toString())
                StatItem("速度", spirit.speed.toString())
            }

            Spacer(modifier = Modifier.height(4.dp))

            // 技能描述
            Text(
                text = "技能：${spirit.skills.joinToString("、")}",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall
            )

            Spacer(modifier = Modifier.height(2.dp))

            // 捕捉难度星级
            Text(
                text = "捕捉难度：${"★".repeat(spirit.captureDifficulty.coerceAtMost(5))}",
                color = InkColors.earth,
                style = InkTextStyles.bodySmall
            )
        }
    }
}
