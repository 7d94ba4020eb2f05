package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// ─────────────────────────────────────────────
//  DemonTowerScreen — 镇妖塔
// ─────────────────────────────────────────────

@Composable
private fun DemonTowerStatusCard(
    currentFloor: Int,
    highestFloor: Int,
    dailyChallenges: Int,
    totalClears: Int,
    playerRealm: RealmType,
    spiritStones: Long,
    onShowIdleIncome: () -> Unit,
) {
    // Stateless tower status card. Every value comes from the caller, and the idle-income button
    // only forwards its click to onShowIdleIncome.
    InkCard {
        // 标题行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("【镇妖塔】", style = InkTextStyles.labelLarge, color = InkColors.ink)
            // The weighted spacer takes the leftover width and pushes the badge to the right edge,
            // even though the row is arranged from the start.
            Spacer(modifier = Modifier.weight(1f))
            // The card receives no stage, so the badge always shows the EARLY stage of the
            // player's realm.
            RealmBadge(realm = playerRealm, stage = RealmStage.EARLY)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 三列统计
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Each column has weight 1f, so the three stats get equal thirds of the width whatever
            // their text length.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("当前层", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                // Floors above 500 count as a cleared tower and show the cleared label instead of
                // a number, so 501 shows the label while 500 still shows "500".
                Text(
                    text = if (currentFloor > 500) "已通关" else "$currentFloor",
                    style = InkTextStyles.titleLarge,
                    color = InkColors.cinnabar,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("最高层", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                Text(
                    text = "$highestFloor",
                    style = InkTextStyles.titleLarge,
                    color = InkColors.earth,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("今日次数", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                // Zero remaining challenges turns the count cinnabar as a warning; any positive
                // count shows jade.
                Text(
                    text = "$dailyChallenges",
                    style = InkTextStyles.titleLarge,
                    color = if (dailyChallenges > 0) InkColors.jade else InkColors.cinnabar,
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        InkDivider()
        Spacer(modifier = Modifier.height(6.dp))

        // 灵石 + 通关数
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("灵石", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                Spacer(modifier = Modifier.width(4.dp))
                // The Long is printed as-is, without digit grouping.
                Text("$spiritStones", style = InkTextStyles.labelLarge, color = InkColors.earth)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("总通关", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                Spacer(modifier = Modifier.width(4.dp))
                Text("$totalClears", style = InkTextStyles.labelLarge, color = InkColors.azure)
            }
        }

        Spacer(modifier = Modifier.height(6.dp))

        // 塔层进度条
        val progress = (highestFloor.toFloat() / 500f).coerceIn(0f, 1f)
        // The bar uses the same 500-floor cap as the cleared check above; keep the two in step if
        // the tower height changes.
        InkStatusBar(
            label = "塔层进度",
            current = highestFloor,
            max = 500,
            color = InkColors.cinnabar,
        )

        Spacer(modifier = Modifier.height(6.dp))

        // 挂机收益按钮
        InkButton(
            text = "挂机收益",
            onClick = onShowIdleIncome,
            variant = InkButtonVariant.GHOST,
        )
    }
}
