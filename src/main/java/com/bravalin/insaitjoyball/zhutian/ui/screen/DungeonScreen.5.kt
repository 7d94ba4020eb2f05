package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonEnemyInfo
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState
import kotlin.math.max

// Draws the battle phase: the current enemy card, the skill choices when the player may act,
// the capture option and the retreat button.
@Composable
private fun DungeonBattlePhase(
    state: DungeonState,
    onSkill: (String) -> Unit,
    // 遇见新敌人时由此把它接入战斗。
    onEnsureBattle: () -> Unit,
    onRetreat: () -> Unit,
    onCapture: () -> Unit
) {
    // key=currentEnemy?.name：每次换敌或首次出现敌人时重做一次；
    // 同一敌人战斗中 key 不变，不会重复触发。
    val currentEnemyName = state.currentEnemy?.name
    LaunchedEffect(currentEnemyName) { onEnsureBattle() }

    DungeonHeader(state)

    // With no current enemy the card still draws, using DungeonEnemyInfo's defaults.
    val enemy = state.currentEnemy ?: DungeonEnemyInfo()

    // 灵兽捕捉条件：灵兽气血 ≤30%、轮到玩家且有待捕捉的灵兽
    val canCapture = enemy.isSpiritBeast && enemy.maxHp > 0 &&
        (enemy.hp.toDouble() / enemy.maxHp) <= 0.30 && state.waitingForPlayer &&
        state.pendingSpiritBeast != null

    // 当前敌人信息卡
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(enemy.name, style = InkTypography.titleMedium,
                    color = if (enemy.isBoss) InkColors.cinnabar else if (enemy.isSpiritBeast) InkColors.gold else InkColors.ink)
                Spacer(Modifier.height(4.dp))
                Text(enemy.description, style = InkTypography.bodySmall, color = InkColors.inkLight)
            }
            if (enemy.isBoss) InkBadge("妖王")
            if (enemy.isSpiritBeast) InkBadge("灵兽")
        }
        Spacer(Modifier.height(8.dp))
        // The bar's maximum is the largest of maxHp, hp and 1, so it is never zero and never below
        // hp. For example, maxHp 0 and hp 0 give 1, and hp 120 with maxHp 100 gives 120.
        InkStatusBar("气血", enemy.hp, max(enemy.maxHp, max(enemy.hp, 1)), InkColors.cinnabar)

        // 灵兽捕捉提示：可捕捉时用醒目标签显示
        if (enemy.isSpiritBeast) {
            Spacer(Modifier.height(4.dp))
            Text(
                if (canCapture) "气血低于30%，可以捕捉！" else "气血高于30%，继续攻击降低气血后捕捉",
                color = if (canCapture) InkColors.gold else InkColors.inkLight,
                style = InkTypography.bodySmall
            )
        }
        Spacer(Modifier.height(4.dp))
        Text("战力 ${enemy.power}  攻击 ${enemy.attack}  防御 ${enemy.defense}", style = InkTypography.bodySmall, color = InkColors.inkLight)
    }

    // 战斗操作
    InkCard {
        Text("选择技能", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(8.dp))
        // coerceAtLeast(1) keeps the mana bar's maximum from being zero.
        InkStatusBar("法力", state.playerMp, state.playerMaxMp.coerceAtLeast(1), InkColors.azure)
        Spacer(Modifier.height(8.dp))

        // In spirit-beast fights the message also shows during the player's turn. Otherwise it
        // appears only in the else branch.
        if (enemy.isSpiritBeast && state.message.isNotBlank()) {
            Text(state.message, color = InkColors.cinnabar, style = InkTypography.bodySmall)
            Spacer(Modifier.height(6.dp))
        }

        // The capture button sits inside this branch, so it also needs a non-empty skill list, not
        // just canCapture.
        if (state.waitingForPlayer && state.availableSkills.isNotEmpty()) {
            state.availableSkills.forEach { skill ->
                InkButton(
                    text = "${skill.name}  ${skill.cost} 法力",
                    onClick = { onSkill(skill.id) },
                    variant = if (skill.canUse) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                    enabled = skill.canUse
                )
                Spacer(Modifier.height(8.dp))
            }
            // maxHp > 0 guards the ratio against division by zero. At exactly 30% capture is
            // allowed: hp 30 of 100 qualifies, 31 does not.
            if (canCapture) {
                InkButton(
                    text = "捕捉",
                    onClick = onCapture,
                    variant = InkButtonVariant.SECONDARY
                )
                Spacer(Modifier.height(8.dp))
            }
        } else {
            // A blank message falls back to the in-progress text.
            Text(state.message.ifBlank { "战斗进行中..." }, color = InkColors.inkLight, style = InkTypography.bodySmall)
        }
    }

    // Retreat is always offered, whether or not it is the player's turn.
    InkButton("撤退", onClick = onRetreat, variant = InkButtonVariant.GHOST)
}
