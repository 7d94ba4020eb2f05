package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Draws the battle view of the demon tower: enemy status, skill choice, battle log and the
// result buttons, driven by the view model's live data.
@Composable
private fun DemonTowerBattleContent(
    model: DemonTowerViewModel
) {
    val inProgress by model.battleInProgress.observeAsState(initial = false)
    val ended by model.battleEnded.observeAsState(initial = false)
    // Victory starts as null, not false. Further down, anything other than true is shown as a
    // defeat.
    val victory by model.battleVictory.observeAsState(initial = null)
    val logs by model.battleLogs.observeAsState(initial = emptyList())
    val enemy by model.currentEnemy.observeAsState()
    val pHp by model.playerHp.observeAsState(initial = 0)
    // Each max value starts at 1 rather than 0, so a status bar never receives a zero max before
    // the model posts its first value.
    val pMaxHp by model.playerMaxHp.observeAsState(initial = 1)
    val pMp by model.playerMp.observeAsState(initial = 0)
    val pMaxMp by model.playerMaxMp.observeAsState(initial = 1)
    val eHp by model.enemyHp.observeAsState(initial = 0)
    val eMaxHp by model.enemyMaxHp.observeAsState(initial = 1)
    val waitingForPlayer by model.waitingForPlayer.observeAsState(initial = false)
    val skills by model.playerSkills.observeAsState(initial = emptyList())
    val cooldowns by model.skillCooldowns.observeAsState(initial = emptyMap())
    val dailyChallenges by model.dailyChallenges.observeAsState(initial = 10)
    val floor by model.currentFloor.observeAsState(initial = 1)
    val round by model.battleRound.observeAsState(initial = 0)

    // Delegated locals cannot be smart-cast, so this plain copy lets the null checks below treat
    // the enemy as non-null inside their blocks.
    val currentEnemy = enemy

    // 战斗中
    if (inProgress == true && ended != true) {
        // 敌人信息
        if (currentEnemy != null) {
            InkCard {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = currentEnemy.name,
                        style = InkTextStyles.labelLarge,
                        color = InkColors.cinnabar
                    )
                    
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    if (currentEnemy.isBoss) {
                        InkBadge(text = "守关大妖", quality = Quality.EARTH)
                    }
                    
                    // This weighted spacer pushes the round counter to the far end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    
                    Text(
                        text = "第" + round.toString() + "回合",
                        style = InkTextStyles.labelSmall,
                        color = InkColors.inkLight
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // HP对比
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "修士", style = InkTextStyles.labelMedium, color = InkColors.azure)
                        Spacer(modifier = Modifier.height(4.dp))
                        InkStatusBar(label = "气血", current = pHp, max = pMaxHp, filledColor = InkColors.jade)
                        Spacer(modifier = Modifier.height(2.dp))
                        InkStatusBar(label = "法力", current = pMp, max = pMaxMp, filledColor = InkColors.azure)
                    }

                    // The middle column has a fixed 60dp width, and the player and enemy columns
                    // share the rest equally.
                    Column(modifier = Modifier.width(60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "对阵", style = InkTextStyles.titleMedium, color = InkColors.cinnabar)
                    }

                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Only the first six characters of the name fit under the bar. The full
                        // name is in the header row.
                        Text(text = currentEnemy.name.take(6), style = InkTextStyles.labelMedium, color = InkColors.cinnabar)
                        Spacer(modifier = Modifier.height(4.dp))
                        InkStatusBar(label = "气血", current = eHp, max = eMaxHp, filledColor = InkColors.cinnabar)
                    }
                }
            }
        }

        // 技能选择
        if (waitingForPlayer == true && skills.isNotEmpty()) {
            InkCard {
                Text(text = "选择技能", style = InkTextStyles.labelLarge, color = InkColors.ink)
                Spacer(modifier = Modifier.height(8.dp))

                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (skill in skills) {
                        val currentMp = pMp
                        val cd = cooldowns[skill.id] ?: 0
                        // A skill with no cooldown entry counts as ready. With manaCost 20 and pMp
                        // 15, the skill is greyed out and cannot be tapped even with no cooldown.
                        val available = cd <= 0 && currentMp >= skill.manaCost

                        // Any element not listed here falls back to plain ink.
                        val elemColor = when (skill.element) {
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

                        // Available skills get a faint tint of their element colour, and
                        // unavailable ones drop to neutral paper and ink.
                        val bgColor = if (available) elemColor.copy(alpha = 0.12f) else InkColors.paperDark
                        val borderCol = if (available) elemColor.copy(alpha = 0.5f) else InkColors.inkFaint

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(6.dp))
                                .background(bgColor)
                                .border(1.dp, borderCol, RoundedCornerShape(6.dp))
                                .then(
                                    if (available) {
                                        Modifier.clickable { model.chooseSkill(skill.id) }
                                    } else {
                                        Modifier
                                    }
                                )
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = skill.name,
                                style = InkTextStyles.labelMedium,
                                color = if (available) elemColor else InkColors.inkFaint
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = skill.element.label,
                                style = InkTextStyles.bodySmall,
                                color = if (available) elemColor.copy(alpha = 0.7f) else InkColors.inkFaint
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // A cooldown takes the place of the mana cost in the label. A ready
                            // skill that costs nothing shows no label at all.
                            if (cd > 0) {
                                Text(text = "冷却" + cd + "回合", style = InkTextStyles.bodySmall, color = InkColors.cinnabar)
                            } else if (skill.manaCost > 0) {
                                Text(
                                    text = "法力" + skill.manaCost.toString(),
                                    style = InkTextStyles.bodySmall,
                                    color = if (available) InkColors.inkLight else InkColors.inkFaint
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    InkButton(
                        text = "普通攻击",
                        onClick = { model.executePlayerTurn() },
                        modifier = Modifier.weight(1f),
                        variant = InkButtonVariant.GHOST
                    )
                    InkButton(
                        text = "服丹",
                        onClick = { model.usePill() },
                        modifier = Modifier.weight(1f),
                        variant = InkButtonVariant.GHOST
                    )
                    InkButton(
                        text = "逃跑",
                        onClick = { model.fleeBattle() },
                        modifier = Modifier.weight(1f),
                        variant = InkButtonVariant.GHOST
                    )
                }
            }
        }

        // 战斗日志
        if (logs.isNotEmpty()) {
            val listState = rememberLazyListState()
            val logSize = logs.size
            // This is keyed on the list size, so it runs again each time a line is added and
            // scrolls to the newest one. For example, with 12 lines it scrolls to index 11.
            LaunchedEffect(logSize) {
                // This check runs again when the effect runs, because the effect starts after the
                // composition that launched it.
                if (logs.isNotEmpty()) {
                    listState.animateScrollToItem(logs.size - 1)
                }
            }
            InkCard {
                Text(text = "战斗日志", style = InkTextStyles.titleSmall, color = InkColors.ink)
                Spacer(modifier = Modifier.height(6.dp))
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    items(logs) { logText ->
                        Text(
                            text = logText,
                            style = InkTextStyles.bodySmall,
                            color = InkColors.inkLight,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }

    // 战斗结束
    if (ended == true && currentEnemy != null) {
        InkCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = currentEnemy.name,
                    style = InkTextStyles.labelLarge,
                    color = InkColors.cinnabar
                )

                Spacer(modifier = Modifier.width(8.dp))

                if (currentEnemy.isBoss) {
                    InkBadge(text = "守关大妖", quality = Quality.EARTH)
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 最终HP
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "修士", style = InkTextStyles.labelMedium, color = InkColors.azure)
                    Spacer(modifier = Modifier.height(4.dp))
                    InkStatusBar(label = "气血", current = pHp, max = pMaxHp, filledColor = InkColors.jade)
                }
                Column(modifier = Modifier.width(60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "对阵", style = InkTextStyles.titleMedium, color = InkColors.cinnabar)
                }
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = currentEnemy.name.take(6), style = InkTextStyles.labelMedium, color = InkColors.cinnabar)
                    Spacer(modifier = Modifier.height(4.dp))
                    InkStatusBar(label = "气血", current = eHp, max = eMaxHp, filledColor = InkColors.cinnabar)
                    if (currentEnemy.isBoss) {
                        Spacer(modifier = Modifier.height(4.dp))
                        InkBadge(text = "守关大妖", quality = Quality.EARTH)
                    }
                }
            }
        }

        // 战斗结果
        val isVictory = victory == true

        InkCard {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = if (isVictory) "通关成功！" else "挑战失败",
                    style = InkTextStyles.titleMedium,
                    color = if (isVictory) InkColors.jade else InkColors.cinnabar
                )

                Spacer(modifier = Modifier.height(4.dp))

                if (isVictory) {
                    Text(text = "即将进入第" + floor.toString() + "层", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
                } else {
                    Text(text = "第" + floor.toString() + "层守关妖魔实力强劲，需提升战力再战", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
                }
            }
        }

        // 战斗日志
        if (logs.isNotEmpty()) {
            // This list state is separate from the one in the battle view, so the scroll position
            // is not shared between the two views.
            val logListState = rememberLazyListState()
            val logsCount = logs.size
            LaunchedEffect(logsCount) {
                if (logs.isNotEmpty()) logListState.animateScrollToItem(logs.size - 1)
            }
            InkCard {
                Text(text = "战斗日志", style = InkTextStyles.titleSmall, color = InkColors.ink)
                Spacer(modifier = Modifier.height(6.dp))
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().height(150.dp),
                    state = logListState,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    items(logs) { logItem ->
                        Text(text = logItem, style = InkTextStyles.bodySmall, color = InkColors.inkLight, fontSize = 11.sp)
                    }
                }
            }
        }

        // 操作按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The same startBattle call serves both continuing after a win and retrying after a
            // loss. Only the label changes.
            InkButton(
                text = if (isVictory) "继续挑战" else "再次挑战",
                onClick = { model.startBattle() },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.PRIMARY,
                enabled = !(dailyChallenges <= 0 || (isVictory && floor > 500))
            )
            InkButton(
                text = "返回",
                onClick = {
                    model.battleEnded.value = false
                    model.battleVictory.value = null
                },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST
            )
        }
    }
}
