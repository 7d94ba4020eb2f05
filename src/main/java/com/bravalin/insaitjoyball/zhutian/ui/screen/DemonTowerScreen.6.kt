package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Challenge panel: current floor, enemy details, equipped skills and the
// battle, sweep and idle-income buttons.
@Composable
private fun DemonTowerActionPanel(
    currentFloor: Int,
    highestFloor: Int,
    dailyChallenges: Int,
    viewModel: DemonTowerViewModel,
    adState: AdHelperState?,
    toastState: InkToastState,
    scope: CoroutineScope,
    context: Context
) {
    InkCard {
        Text("挑战操作", style = InkTextStyles.labelLarge, color = InkColors.ink)
        Spacer(Modifier.height(8.dp))

        // Floors above 500 count as a cleared tower. This branch builds no enemy and shows no
        // challenge button, but the quick actions below still render.
        if (currentFloor > 500) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "恭喜通关镇妖塔！",
                    style = InkTextStyles.titleMedium,
                    color = InkColors.earth
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "你已征服500层镇妖塔，获得渡劫飞升资格",
                    style = InkTextStyles.bodySmall,
                    color = InkColors.inkLight
                )
            }
        } else {
            val enemy = viewModel.generateEnemy(currentFloor)

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "第${currentFloor}层",
                    style = InkTextStyles.labelLarge,
                    color = InkColors.cinnabar
                )
                Spacer(Modifier.width(8.dp))
                if (enemy.isBoss) {
                    InkBadge(text = "守关大妖", quality = Quality.EARTH)
                } else {
                    InkBadge(text = enemy.realm.label, quality = Quality.COMMON)
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                enemy.description,
                style = InkTextStyles.bodySmall,
                color = InkColors.inkLight
            )
            Spacer(Modifier.height(4.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("敌方战力", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                Spacer(Modifier.width(4.dp))
                // The displayed power is attack + defense + hp / 10. For example, attack 120,
                // defense 80 and hp 1500 give 120 + 80 + 150 = 350.
                Text(
                    "${enemy.attack + enemy.defense + (enemy.hp / 10)}",
                    style = InkTextStyles.labelLarge,
                    color = InkColors.cinnabar
                )
                Spacer(Modifier.width(12.dp))
                Text("属性", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                Spacer(Modifier.width(4.dp))
                Text(enemy.element.label, style = InkTextStyles.labelLarge, color = InkColors.earth)
            }

            // The list starts empty until the observed data emits. The skill section stays hidden
            // until then, and also when no skills are equipped.
            val playerSkills by viewModel.playerSkills.observeAsState(emptyList())
            if (playerSkills.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                InkDivider()
                Spacer(Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("已装备技能", style = InkTextStyles.labelSmall, color = InkColors.ink)
                    Spacer(Modifier.weight(1f))
                    Text("战斗中可选择使用", style = InkTextStyles.bodySmall, color = InkColors.inkFaint)
                }
                Spacer(Modifier.height(4.dp))
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // Each skill row is tinted by its element. Elements not listed here fall back
                    // to ink. The same color is used at 8% for the fill, 30% for the border and
                    // 70% for the element label.
                    playerSkills.forEach { skill ->
                        val color = when (skill.element) {
                            ElementType.METAL -> InkColors.earth
                            ElementType.WOOD -> InkColors.jade
                            ElementType.WATER -> InkColors.azure
                            ElementType.FIRE -> InkColors.cinnabar
                            ElementType.EARTH -> Color(0xFF8B6914)
                            ElementType.WIND -> Color(0xFF7CB342)
                            ElementType.THUNDER -> InkColors.purple
                            ElementType.ICE -> Color(0xFF4FC3F7)
                            else -> InkColors.ink
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(4.dp))
                                .background(color.copy(alpha = 0.08f))
                                .border(1.dp, color.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(skill.name, style = InkTextStyles.labelSmall, color = color)
                            Spacer(Modifier.width(6.dp))
                            Text(skill.element.label, style = InkTextStyles.bodySmall, color = color.copy(alpha = 0.7f))
                            Spacer(Modifier.weight(1f))
                            // Skills with zero mana cost show no cost text.
                            if (skill.manaCost > 0) {
                                Text("法力${skill.manaCost}", style = InkTextStyles.bodySmall, color = InkColors.inkFaint)
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // Zero or negative daily challenges disable the button and swap its label. The click
            // then cannot start a battle.
            InkButton(
                text = if (dailyChallenges > 0) "挑战第${currentFloor}层" else "今日次数已用完",
                onClick = { viewModel.startBattle() },
                variant = InkButtonVariant.PRIMARY,
                enabled = dailyChallenges > 0
            )

            // 观广告补回镇妖塔次数
            if (dailyChallenges <= 0 && viewModel.demonTowerAdRemaining > 0) {
                // This button appears only when no challenges are left and the view model still
                // reports ad refills remaining. So it replaces the disabled challenge button
                // instead of sitting beside it.
                Spacer(Modifier.height(6.dp))
                InkButton(
                    text = "观仙缘·补回镇妖塔次数",
                    variant = InkButtonVariant.GHOST,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        showAdWithUi(context, toastState, scope, "镇妖塔补回", {
                            // The ad may finish while the refill is still refused. A false result
                            // then tells the player that today's ad refills are used up.
                            if (!viewModel.refillDemonTowerByAd()) {
                                scope.launch { toastState.show("今日仙缘已尽，改日再回") }
                            }
                        }, adState)
                    }
                )
            }
        }

        // The quick actions sit outside the floor check. Sweep and idle collection stay reachable
        // after the tower is cleared.
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Text("快速操作", style = InkTextStyles.labelSmall, color = InkColors.ink)
        Spacer(Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The sweep targets the floor below the current one, floored at 1. From floor 37 it
            // asks to confirm floor 36, and from a cleared tower at 501 it asks for 500. At floor
            // 1 the target is also 1, which is not below the current floor, so the click does
            // nothing.
            InkButton(
                text = "扫荡已通层",
                variant = InkButtonVariant.SECONDARY,
                onClick = {
                    val sweepFloor = (currentFloor - 1).coerceAtLeast(1)
                    if (sweepFloor < currentFloor) viewModel.showSweepConfirm(sweepFloor)
                },
                enabled = highestFloor > 1 && dailyChallenges > 0,
                modifier = Modifier.weight(1f)
            )
            // Collecting idle income is never disabled here. It does not depend on the floor or on
            // the remaining challenges.
            InkButton(
                text = "领取挂机",
                variant = InkButtonVariant.GHOST,
                onClick = { viewModel.collectIdleIncome() },
                modifier = Modifier.weight(1f)
            )
        }
    }
}
