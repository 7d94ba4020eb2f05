/*
 * Builds the task screen: daily tasks, weekly tasks and achievements in three tabs, with an
 * activity card above them that offers tiered rewards. All data comes from TaskViewModel LiveData,
 * observed as Compose state. On first composition the screen asks the view model to load every
 * source, and any message it posts is cleared again after two seconds. Claim buttons on the cards
 * call back into the same view model. The ad button runs showAdWithUi and shows a toast when
 * taskDoubleByAd reports false.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.TaskViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TaskScreen(
    navController: NavController,
    viewModel: TaskViewModel = viewModel()
) {
    // Tab index from 0 to 2, matching the order of the tabs list. It is held with plain remember,
    // so it is not saved when the activity is recreated and the screen then reopens on tab 0.
    var currentTab by remember { mutableStateOf(0) }
    // The empty-list initial values mean the first frames draw no cards until the LiveData emits.
    // activityStatus and message have no initial value, so they start as null and their cards stay
    // hidden.
    val dailyTasks by viewModel.dailyTasks.observeAsState(emptyList())
    val weeklyTasks by viewModel.weeklyTasks.observeAsState(emptyList())
    val achievements by viewModel.achievements.observeAsState(emptyList())
    val activityStatus by viewModel.activityStatus.observeAsState()
    val message by viewModel.message.observeAsState()

    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    // It loads all four sources whatever the current tab is.
    LaunchedEffect(Unit) {
        viewModel.loadDailyTasks()
        viewModel.loadWeeklyTasks()
        viewModel.loadAchievements()
        viewModel.loadActivityStatus()
    }

    // Keyed on message, so each new value cancels any pending delay and starts the two-second
    // countdown again. A second message that arrives 1.5 s after the first still stays visible for
    // its full 2 s.
    LaunchedEffect(message) {
        if (message != null) {
            delay(2000)
            viewModel.clearMessage()
        }
    }

    // The list order sets the indices that currentTab and the when block below depend on: 0 is
    // daily, 1 is weekly, 2 is achievements.
    val tabs = listOf("日课", "周课", "成就")

    Scaffold(containerColor = InkColors.paper) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(pad)
        ) {
            BackBar("任务") { navController.popBackStack() }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // BackBar just pops one entry. This button instead navigates to home, and
                // popUpTo(0) with inclusive removes the existing back-stack entries rather than
                // leaving them under home.
                InkButton(
                    text = "返回",
                    onClick = {
                        navController.navigate("home") {
                            popUpTo(0) { inclusive = true }
                        }
                    },
                    variant = InkButtonVariant.GHOST
                )
                // The two equal-weight spacers centre the title in the remaining space. The fixed
                // 60 dp spacer on the right balances the button on the left, so the title sits
                // near the visual middle.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "修行日课",
                    color = InkColors.ink,
                    style = InkTextStyles.titleMedium
                )
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(60.dp))
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                tabs.forEachIndexed { index, title ->
                    val isSelected = currentTab == index
                    // Equal weights give each tab the same width. clip comes before background so
                    // the highlight has rounded corners. clickable comes before padding so the
                    // padded area also accepts taps.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (isSelected) InkColors.gold.copy(alpha = 0.2f) else Color.Transparent)
                            .clickable { currentTab = index }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = title,
                            color = if (isSelected) InkColors.gold else InkColors.inkLight,
                            style = InkTextStyles.labelMedium
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                message?.let { msg ->
                    InkCard {
                        Text(text = msg, color = InkColors.gold, style = InkTextStyles.labelMedium)
                    }
                }

                // ActivityCard receives the view model so that tier buttons can claim rewards
                // directly.
                activityStatus?.let { status ->
                    ActivityCard(status = status, model = viewModel)
                }

                // The reward-doubling button appears only on the daily and weekly tabs and is
                // hidden on achievements, index 2.
                if (currentTab != 2) {
                    InkButton(
                        text = "观仙缘·任务奖励翻倍",
                        onClick = {
                            showAdWithUi(
                                context, toastState, scope,
                                "任务奖励翻倍",
                                {
                                    // Reward could not be doubled: tell the user
                                    if (!viewModel.taskDoubleByAd()) {
                                        scope.launch {
                                            toastState.show("当前仅支持奖励广告", InkToastType.INFO, scope)
                                            delay(1500)
                                        }
                                    }
                                },
                                adState
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        variant = InkButtonVariant.GHOST
                    )
                }

                // There is no else branch. currentTab is only ever set from tabs indices, so 0 to
                // 2 covers every value it can take.
                when (currentTab) {
                    0 -> dailyTasks.forEach { task -> TaskCard(task = task, model = viewModel) }
                    1 -> weeklyTasks.forEach { task -> TaskCard(task = task, model = viewModel) }
                    2 -> achievements.forEach { ach -> AchievementCard(achievement = ach) }
                }
            }
        }
    }
    // Placed after the Scaffold rather than inside it, so the toast is not part of the scrolling
    // column.
    InkToastHost(toastState)
}

/**
 * Shows the current/max activity count, then one row per tier. The tier's list index is what gets
 * passed to claimActivityReward, so the row order must match the order of status.tiers in the view
 * model.
 */
@Composable
private fun ActivityCard(status: TaskViewModel.ActivityStatus, model: TaskViewModel) {
    InkCard {
        Text(
            text = "活跃度",
            color = InkColors.ink,
            style = InkTextStyles.labelLarge
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "今日进度",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall
            )
            Text(
                text = "${status.current}/${status.max}",
                color = InkColors.gold,
                style = InkTextStyles.labelLarge
            )
        }
        Spacer(Modifier.height(8.dp))
        status.tiers.forEachIndexed { index, tier ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Colour precedence: claimed is faint, reached but unclaimed is gold, otherwise
                // light. Example with current 45: a claimed tier at 30 is faint, an unclaimed tier
                // at 40 is gold, and a tier at 60 is light.
                val tierColor = when {
                    tier.claimed -> InkColors.inkFaint
                    status.current >= tier.threshold -> InkColors.gold
                    else -> InkColors.inkLight
                }

                // An 8 dp box with a 4 dp corner radius, which draws as a round status dot.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            if (status.current >= tier.threshold && !tier.claimed) InkColors.gold
                            else tierColor
                        )
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "${tier.threshold} 活跃",
                    color = tierColor,
                    style = InkTextStyles.bodySmall
                )
                Spacer(Modifier.weight(1f))
                Text(
                    text = tier.reward,
                    color = tierColor,
                    style = InkTextStyles.bodySmall
                )
                Spacer(Modifier.width(8.dp))

                // The checks follow the same order as the colour rule. A claimed tier whose
                // threshold is already met shows the claimed label, not a second claim button.
                if (tier.claimed) {
                    Text(text = "已领", color = InkColors.inkFaint, style = InkTextStyles.labelSmall)
                } else if (status.current >= tier.threshold) {
                    // The fixed 68 dp width keeps the button from taking the space the weighted
                    // spacer would otherwise give to the reward text.
                    InkButton(
                        text = "领取",
                        onClick = { model.claimActivityReward(index) },
                        modifier = Modifier.width(68.dp),
                        variant = InkButtonVariant.PRIMARY
                    )
                } else {
                    Text(text = "未达", color = InkColors.inkFaint, style = InkTextStyles.labelSmall)
                }
            }
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Shows a task's description, reward and progress, with one of three buttons below. Only the
 * middle case is clickable, and it claims by task id.
 */
@Composable
private fun TaskCard(task: TaskViewModel.TaskItem, model: TaskViewModel) {
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = task.description,
                    color = InkColors.ink,
                    style = InkTextStyles.bodyMedium
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "奖励：${task.reward}",
                    color = InkColors.gold,
                    style = InkTextStyles.bodySmall
                )
            }
            Text(
                text = "${task.progress}/${task.maxProgress}",
                color = InkColors.inkLight,
                style = InkTextStyles.labelSmall
            )
        }

        Spacer(Modifier.height(8.dp))
        // claimed is checked first, so a finished task that was already claimed cannot be claimed
        // again from here. The >= comparison also treats progress above maxProgress as complete,
        // for example 7/5.
        when {
            // The disabled buttons are given empty onClick lambdas because InkButton requires one.
            task.claimed -> InkButton(text = "已领取", onClick = {}, variant = InkButtonVariant.GHOST, enabled = false)
            task.progress >= task.maxProgress -> InkButton(
                text = "领取奖励",
                onClick = { model.claimReward(task.id) },
                variant = InkButtonVariant.PRIMARY
            )
            else -> InkButton(text = "尚未完成", onClick = {}, variant = InkButtonVariant.GHOST, enabled = false)
        }
    }
}

/**
 * Read-only card with no actions. The unlocked flag picks both the status label and its colour.
 */
@Composable
private fun AchievementCard(achievement: TaskViewModel.Achievement) {
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon string is drawn as text in the title style, so whatever characters it holds
            // are sized like a heading.
            Text(
                text = achievement.icon,
                style = InkTextStyles.titleMedium
            )
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = achievement.name,
                    color = InkColors.ink,
                    style = InkTextStyles.bodyMedium
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = achievement.description,
                    color = InkColors.inkLight,
                    style = InkTextStyles.bodySmall
                )
            }
            Text(
                text = if (achievement.unlocked) "已解锁" else "未解锁",
                color = if (achievement.unlocked) InkColors.gold else InkColors.inkFaint,
                style = InkTextStyles.labelSmall
            )
        }
    }
}
