/*
 * Renders a training-room screen that mirrors a TrainingRoomViewModel through LiveData observers
 * and sends every user action back to it as a plain method call. The root composable collects each
 * observed value, then stacks a target card, an arena card with player and dummy bars, an optional
 * damage summary, the run controls and an optional log list. The isRunning flag chooses between
 * the start/reset row and the in-run controls. The skill panel also needs waitingForPlayer and a
 * non-empty skill list. The private cards keep no state apart from the log list's scroll position,
 * and compute fills, capped progress and colors from their parameters.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.TrainingRoomViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.TrainingSkillChoice

import java.text.DecimalFormat

@Composable
fun TrainingRoomScreen(
    navController: NavController,
    model: TrainingRoomViewModel = viewModel()
) {
    // The initial values passed to observeAsState are shown only until each LiveData delivers its
    // first value.
    val battleLogs by model.battleLogs.observeAsState(emptyList())
    val totalDamage by model.totalDamage.observeAsState(0)
    val playerHp by model.playerHp.observeAsState(0)
    val playerMaxHp by model.playerMaxHp.observeAsState(0)
    val playerMp by model.playerMp.observeAsState(0)
    val playerMaxMp by model.playerMaxMp.observeAsState(0)
    // Before the first emission, dummy HP equals dummy max HP, so the wood-colored bar starts
    // completely full.
    val dummyHp by model.dummyHp.observeAsState(1_000_000_000L)
    val dummyMaxHp by model.dummyMaxHp.observeAsState(1_000_000_000L)
    val isRunning by model.isRunning.observeAsState(false)
    val waitingForPlayer by model.waitingForPlayer.observeAsState(false)
    val availableSkills by model.availableSkills.observeAsState(emptyList())
    val currentRound by model.currentRound.observeAsState(0)
    val turnMessage by model.turnMessage.observeAsState("")
    val critCount by model.critCount.observeAsState(0)
    val highestHit by model.highestHit.observeAsState(0)
    val targetMet by model.targetMet.observeAsState(false)
    val rewardClaimed by model.rewardClaimed.observeAsState(false)

    Column(
        Modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackBar(title = "修炼室", onBack = { navController.popBackStack() })

        Text("练功场", style = InkTypography.titleLarge, color = InkColors.ink)

        // 修炼目标卡
        TrainingTargetCard(totalDamage, targetMet, rewardClaimed, onClaimReward = { model.claimReward() })

        // 场景区
        ArenaCard(playerHp, playerMaxHp, playerMp, playerMaxMp, dummyHp, dummyMaxHp)

        // 伤害统计卡（有伤害时显示）
        if (totalDamage > 0) {
            // The stats card is composed only while totalDamage is above zero, so a zero or
            // negative total hides it entirely.
            DamageStatsCard(totalDamage, critCount, highestHit)
        }

        // 控制按钮
        if (!isRunning) {
            // This row shows only while isRunning is false, and weight(1f) gives both buttons
            // equal widths.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The screen switches to the in-run controls only when the model publishes
                // isRunning as true, not when this button is tapped.
                InkButton(text = "开始演武", onClick = { model.startTraining() }, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                InkButton(text = "重置", onClick = { model.resetTraining() }, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
            }
        } else {
            // 回合信息
            if (turnMessage.isNotEmpty()) {
                // An empty turn message adds no Text at all, so it leaves no blank gap in the
                // spaced Column.
                Text(turnMessage, color = InkColors.gold, style = InkTypography.bodyMedium, fontWeight = FontWeight.Medium)
            }

            // 等待玩家选择技能
            if (waitingForPlayer) {
                // Both conditions must hold: if the model is waiting but offers no skills, only
                // the stop button remains.
                if (availableSkills.isNotEmpty()) {
                    // The current MP is passed along so the panel can grey out skills the player
                    // cannot afford, even when the model marks them usable; the chosen skill's id
                    // goes back through playerChooseSkill.
                    TrainingSkillSelectionPanel(availableSkills, playerMp, onChooseSkill = { id -> model.playerChooseSkill(id) })
                }
            }

            // While running, the stop button is always present, whatever the waiting state or
            // skill list.
            InkButton(text = "结束演武", onClick = { model.stopTraining() }, variant = InkButtonVariant.SECONDARY)
        }

        // 战斗日志（有日志时显示）
        if (battleLogs.isNotEmpty()) {
            // The log card is composed only when there are entries, so its scroll effect never
            // starts with an empty list here.
            LogCard(battleLogs)
        }
    }
}

// ── 演武场区域 ──────────────────────────────────────

@Composable
private fun ArenaCard(
    playerHp: Int, playerMaxHp: Int,
    playerMp: Int, playerMaxMp: Int,
    dummyHp: Long, dummyMaxHp: Long
) {
    // Two columns with weight(1f) split the width equally around the fixed-width label in the
    // middle.
    InkCard {
        Text("演武场", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(12.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("修士", style = InkTypography.labelMedium, color = InkColors.azure)
                Spacer(Modifier.height(4.dp))
                InkStatusBar("气血", playerHp, playerMaxHp, InkColors.jade)
                Spacer(Modifier.height(4.dp))
                InkStatusBar("灵力", playerMp, playerMaxMp, InkColors.azure)
            }

            Text("对阵", color = InkColors.cinnabar, style = InkTypography.titleLarge)

            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("演武木桩", style = InkTypography.labelMedium, color = InkColors.wood)
                Spacer(Modifier.height(4.dp))
                // The dummy uses its own bar rather than InkStatusBar because its HP values are
                // Long, while the player bars take Int.
                DummyHpBar(dummyHp, dummyMaxHp)
            }
        }
    }
}

// ── 木桩血条 ──────────
@Composable
private fun DummyHpBar(dummyHp: Long, dummyMaxHp: Long) {
    // The "#,###" pattern groups thousands, for example 1000000000 becomes "1,000,000,000", with
    // the separator taken from the default locale; a new formatter is built on every
    // recomposition.
    val fmt = DecimalFormat("#,###")
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("气血", color = InkColors.inkLight, style = InkTypography.labelSmall)
            Spacer(Modifier.width(4.dp))
            Text(
                "${fmt.format(dummyHp)}/${fmt.format(dummyMaxHp)}",
                color = InkColors.ink,
                style = InkTypography.labelSmall
            )
        }
        // The grey track is the outer Box, and the inner Box paints the fill from its start edge.
        Box(
            Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(InkColors.paperDark)
        ) {
            // 按剩余气血比例填充
            val fraction = if (dummyMaxHp > 0) (dummyHp.toFloat() / dummyMaxHp.toFloat()).coerceIn(0f, 1f) else 0f
            // The fill fraction is HP over max HP as Floats, clamped to 0..1. For example,
            // 250,000,000 of 1,000,000,000 gives 0.25. HP above max fills the bar, negative HP
            // empties it, and a max of zero or less yields 0 instead of dividing by zero.
            Box(
                Modifier
                    .fillMaxWidth(fraction)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(InkColors.wood)
            )
        }
    }
}

// ── 伤害统计 ────────────────────────────────────────

@Composable
private fun DamageStatsCard(totalDamage: Int, critCount: Int, highestHit: Int) {
    InkCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("伤害统计", style = InkTypography.titleSmall, color = InkColors.ink)
            // The total is grouped the same way as the dummy bar, so 12345 shows as "12,345"; the
            // crit count below is printed without grouping.
            Text(
                DecimalFormat("#,###").format(totalDamage),
                style = InkTypography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = InkColors.cinnabar
            )
        }
        Spacer(Modifier.height(6.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The two stat columns get equal halves of the row through weight(1f).
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("暴击次数", style = InkTypography.labelSmall, color = InkColors.inkLight)
                Spacer(Modifier.height(2.dp))
                Text("$critCount", style = InkTypography.labelLarge, color = InkColors.cinnabar)
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("最高单次", style = InkTypography.labelSmall, color = InkColors.inkLight)
                Spacer(Modifier.height(2.dp))
                Text(DecimalFormat("#,###").format(highestHit), style = InkTypography.labelLarge, color = InkColors.gold)
            }
        }
    }
}

// ── 日志 ────────────────────────────────────────────

@Composable
private fun LogCard(logs: List<String>) {
    // The list state is remembered, so the scroll position survives recompositions of the card.
    val listState = rememberLazyListState()
    // Keying the effect on logs.size restarts it whenever the entry count changes, scrolling to
    // the newest line. A list replaced by one of the same size triggers no scroll.
    LaunchedEffect(logs.size) {
        // The guard avoids asking for index -1 when the list is empty.
        if (logs.isNotEmpty()) listState.animateScrollToItem(logs.size - 1)
    }
    InkCard {
        Text("战斗日志", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(8.dp))
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().height(240.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            items(logs) { log ->
                Text(log, style = InkTypography.bodySmall, color = InkColors.ink)
            }
        }
    }
}

// ── 修炼目标卡 ──────────────────────────────────────

@Composable
private fun TrainingTargetCard(
    totalDamage: Int,
    targetMet: Boolean,
    rewardClaimed: Boolean,
    onClaimReward: () -> Unit
) {
    // The target is used only for display and the progress bar. Completion comes from the model's
    // targetMet flag and is never compared with totalDamage here, so badges and bar color follow
    // the model.
    val target = 10000
    val fmt = DecimalFormat("#,###")

    InkCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("训练目标", style = InkTypography.titleSmall, color = InkColors.ink)
            // The weighted spacer pushes the status badge to the far end of the row.
            Spacer(Modifier.weight(weight = 1f))
            // Badge choice: met but unclaimed shows the achieved label; claimed shows the claimed
            // label, whether or not targetMet is set; neither flag shows nothing.
            if (targetMet && !rewardClaimed) {
                Text("已达成", style = InkTypography.labelSmall, color = InkColors.jade)
            } else if (rewardClaimed) {
                Text("已领取", style = InkTypography.labelSmall, color = InkColors.inkLight)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("造成${fmt.format(target)}点伤害", style = InkTypography.bodyMedium, color = InkColors.ink)
        Spacer(Modifier.height(6.dp))
        // Progress is capped at the target so the bar never overfills, for example 15,000 damage
        // displays as 10,000 of 10,000. The bar turns jade once targetMet is set and is gold
        // before that.
        InkStatusBar("进度", totalDamage.coerceAtMost(target), target,
            if (targetMet) InkColors.jade else InkColors.gold)
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("奖励", style = InkTypography.labelSmall, color = InkColors.inkLight)
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The reward amounts are fixed text in this card and are not read from the model.
                Text("修为+50", style = InkTypography.labelSmall, color = InkColors.purple)
                Spacer(Modifier.width(8.dp))
                Text("灵石+30", style = InkTypography.labelSmall, color = InkColors.gold)
            }
        }
        // The claim button shows only for a met, unclaimed target. It disappears once the model
        // publishes rewardClaimed as true.
        if (targetMet && !rewardClaimed) {
            Spacer(Modifier.height(8.dp))
            InkButton(text = "领取奖励", onClick = onClaimReward, variant = InkButtonVariant.PRIMARY)
        }
    }
}



// 技能选择面板：展示所有技能，可用的可点击，不可用的变灰，冷却中显示剩余回合
@Composable
private fun TrainingSkillSelectionPanel(
    skills: List<TrainingSkillChoice>,
    currentMp: Int,
    onChooseSkill: (String) -> Unit
) {
    InkCard {
        Text("选择技能", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(8.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // All skills sit in one Row, each with an equal weighted share and no wrapping, so
            // more skills make every tile narrower.
            skills.forEach { skill ->
                val canUse = skill.canUse && currentMp >= skill.cost

                // A skill is usable only if the model's canUse is true and MP covers the cost; for
                // example, cost 30 with 25 MP is greyed out and not clickable. Tint precedence is
                // unusable first, then zero base damage as azure, then cost above 20 as cinnabar,
                // else jade; so cost 20 gives jade and cost 21 gives cinnabar.
                val bgColor = when {
                    !canUse -> InkColors.paperDark
                    skill.baseDamage == 0 -> InkColors.azure.copy(alpha = 0.15f)
                    skill.cost > 20 -> InkColors.cinnabar.copy(alpha = 0.15f)
                    else -> InkColors.jade.copy(alpha = 0.15f)
                }
                // The border follows the same order as the background, so a tile's tint and
                // outline always match.
                val borderColor = when {
                    !canUse -> InkColors.inkFaint
                    skill.baseDamage == 0 -> InkColors.azure
                    skill.cost > 20 -> InkColors.cinnabar
                    else -> InkColors.jade
                }

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .background(bgColor)
                        .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                        .then(if (canUse) Modifier.clickable { onChooseSkill(skill.id) } else Modifier)
                        .padding(8.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            skill.name,
                            color = if (canUse) InkColors.ink else InkColors.inkLight,
                            style = InkTypography.labelMedium,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(2.dp))
                        // A positive cooldown replaces the MP cost line. Whether the tile can be
                        // tapped still depends only on canUse and MP, not on this counter.
                        if (skill.currentCooldown > 0) {
                            Text(
                                "冷却${skill.currentCooldown}回合",
                                color = InkColors.cinnabar,
                                style = InkTypography.labelSmall
                            )
                        } else {
                            Text(
                                "灵力 ${skill.cost}",
                                color = InkColors.azure,
                                style = InkTypography.labelSmall
                            )
                        }
                        // The damage line is left out for skills whose base damage is zero or
                        // negative.
                        if (skill.baseDamage > 0) {
                            Text(
                                "伤害 ${skill.baseDamage}",
                                color = InkColors.inkLight,
                                style = InkTypography.labelSmall
                            )
                        }
                    }
                }
            }
        }
    }
}
