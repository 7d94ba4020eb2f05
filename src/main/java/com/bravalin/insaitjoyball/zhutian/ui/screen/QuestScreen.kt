/*
 * Renders the quest screen with two tabs: main quests grouped by chapter, and daily bounties. Both
 * lists come from QuestViewModel LiveData through observeAsState. Quests load once when the screen
 * enters composition, and the view model's message shows in a card above the list until it is
 * cleared two seconds later. Chapters follow QuestPool.chapters and expand into QuestCard rows
 * whose accept and claim buttons call back into the view model with the quest id. Objective rows
 * in both tabs get their text from objectiveLabel, which turns type and target keys into Chinese
 * labels.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.quest.Quest
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestPool
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestStatus
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

import kotlinx.coroutines.delay

@Composable
fun QuestScreen(
    navController: NavController,
    viewModel: QuestViewModel = viewModel()
) {
    // Selected tab index, matching positions in tabs. It survives recomposition, but plain
    // remember is not saved across configuration changes or leaving composition, so it then starts
    // at 0 again.
    var currentTab by remember { mutableIntStateOf(0) }
    // Both lists start empty until the LiveData emits, so the first frame shows no chapters on the
    // main tab and the placeholder card on the daily tab.
    val quests by viewModel.quests.observeAsState(emptyList())
    val dailyQuests by viewModel.dailyQuests.observeAsState(emptyList())
    // Null means no message. Any non-null value shows the message card and starts the dismiss
    // timer below.
    val message by viewModel.message.observeAsState()

    // Keyed on Unit, so loading runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadQuests() }

    // 消息自动消失
    LaunchedEffect(message) {
        // The effect restarts whenever message changes, which cancels a pending delay, so each new
        // message gets a full 2000 ms before clearMessage. Posting an equal message again does not
        // change the key and does not restart the timer.
        if (message != null) {
            delay(2000)
            viewModel.clearMessage()
        }
    }

    // The order here fixes the indices used by currentTab and by the when that picks the content.
    val tabs = listOf("主线", "每日悬赏")

    Scaffold(containerColor = InkColors.paper) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().background(InkColors.paper).padding(paddingValues)) {
            BackBar(
                title = "主线任务",
                onBack = { navController.popBackStack() }
            )

            // 返回按钮
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Navigates to home and, with popUpTo(0) inclusive, pops the existing back stack
                // first. BackBar's onBack above only pops this screen.
                InkButton(text = "返回", onClick = {
                    navController.navigate("home") {
                        popUpTo(0) { inclusive = true }
                    }
                }, variant = InkButtonVariant.GHOST)
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    "主线任务",
                    style = InkTextStyles.titleMedium,
                    color = InkColors.ink
                )
                Spacer(modifier = Modifier.weight(1f))
                // The fixed width on the right offsets the button on the left, so the title
                // between the two weighted spacers sits closer to the row's centre.
                Spacer(modifier = Modifier.width(60.dp))
            }

            // Tab
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each tab takes an equal weight. The selected one gets a faint gold background
                // and gold text, and a click only updates currentTab.
                tabs.forEachIndexed { index, tab ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (currentTab == index) InkColors.gold.copy(alpha = 0.2f) else Color.Transparent)
                            .clickable { currentTab = index }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            tab,
                            style = InkTextStyles.labelMedium,
                            color = if (currentTab == index) InkColors.gold else InkColors.inkLight
                        )
                    }
                }
            }

            // A single scrolling column serves both tabs. The chapter and daily composables emit
            // their cards straight into it, so the 12 dp spacing falls between each card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // 消息提示
                message?.let { msg ->
                    InkCard {
                        Text(msg, style = InkTextStyles.labelMedium, color = InkColors.gold)
                    }
                }

                // Any index other than 0 or 1 renders only the message card.
                when (currentTab) {
                    0 -> MainQuestContent(quests, viewModel)
                    1 -> DailyQuestContent(dailyQuests, viewModel)
                }
            }
        }
    }
}

// ── 主线任务 ──

@Composable
private fun MainQuestContent(quests: List<Quest>, viewModel: QuestViewModel) {
    // Grouping by chapter number lets the loop follow QuestPool.chapters order. Chapters with no
    // quests are skipped, and quests whose chapter is not in the pool are never shown.
    val grouped = quests.groupBy { it.chapter }
    QuestPool.chapters.forEach { chapter ->
        val chapterQuests = grouped[chapter.index] ?: return@forEach
        // A chapter opens by default if any quest is available, in progress or completed, or if
        // all are claimed. For example, a chapter of two LOCKED quests, or of one CLAIMED and one
        // LOCKED, starts collapsed.
        val hasActive = chapterQuests.any { q -> q.status == QuestStatus.IN_PROGRESS || q.status == QuestStatus.AVAILABLE || q.status == QuestStatus.COMPLETED }
        val allClaimed = chapterQuests.all { q -> q.status == QuestStatus.CLAIMED }

        ChapterSection(
            chapter = chapter,
            quests = chapterQuests,
            isExpanded = hasActive || allClaimed,
            onAccept = { viewModel.acceptQuest(it) },
            onClaim = { viewModel.claimReward(it) }
        )
    }
}

/**
 * Shows a chapter header card that toggles its list of QuestCard rows. The header shows a check
 * mark instead of the arrow once every quest is claimed.
 */
@Composable
private fun ChapterSection(
    chapter: QuestPool.ChapterInfo,
    quests: List<Quest>,
    isExpanded: Boolean,
    onAccept: (String) -> Unit,
    onClaim: (String) -> Unit
) {
    // isExpanded only seeds this state. remember has no key, so later changes to isExpanded do not
    // reset it, and the user's toggle holds while the section stays composed.
    var expanded by remember { mutableStateOf(isExpanded) }
    val allClaimed = quests.all { q -> q.status == QuestStatus.CLAIMED }
    // A when used as an expression must cover every RealmType, so adding a realm value will not
    // compile until it has a colour here.
    val chapterColor = when (chapter.realm) {
        RealmType.LIAN_QI -> InkColors.realmLianQi
        RealmType.ZHU_JI -> InkColors.realmZhuJi
        RealmType.JIN_DAN -> InkColors.realmJinDan
        RealmType.YUAN_YING -> InkColors.realmYuanYing
        RealmType.HUA_SHEN -> InkColors.realmHuaShen
        RealmType.LIAN_XU -> InkColors.realmLianXu
        RealmType.HE_TI -> InkColors.realmHeTi
        RealmType.DA_CHENG -> InkColors.realmDaCheng
        RealmType.DU_JIE -> InkColors.realmDuJie
    }

    // A click anywhere on the card flips expanded, including on a fully claimed chapter.
    InkCard(onClick = { expanded = !expanded }) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "第${chapter.index}章",
                style = InkTextStyles.labelSmall,
                color = chapterColor
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                chapter.title,
                style = InkTextStyles.titleSmall,
                color = InkColors.ink,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.weight(1f))
            // The badge always shows the EARLY stage of the chapter's realm.
            RealmBadge(realm = chapter.realm, stage = RealmStage.EARLY)
            Spacer(modifier = Modifier.width(8.dp))
            if (allClaimed) {
                Text("✓", style = InkTextStyles.labelLarge, color = InkColors.jade)
            } else {
                Text(
                    if (expanded) "▼" else "▶",
                    style = InkTextStyles.labelSmall,
                    color = InkColors.inkLight
                )
            }
        }

        // Quest rows animate in and out vertically and are removed from composition once fully
        // collapsed.
        AnimatedVisibility(visible = expanded, enter = expandVertically(), exit = shrinkVertically()) {
            Column {
                // Each row's callbacks pass quest.id up, and MainQuestContent forwards it to
                // acceptQuest or claimReward.
                quests.forEach { quest ->
                    QuestCard(
                        quest = quest,
                        onAccept = { onAccept(quest.id) },
                        onClaim = { onClaim(quest.id) }
                    )
                }
            }
        }
    }
}

// ── 任务卡片 ──

@Composable
internal fun QuestCard(
    quest: Quest,
    onAccept: () -> Unit,
    onClaim: () -> Unit,
) {
    // Both whens are expressions over QuestStatus, so every status needs a colour and a label.
    // LOCKED and CLAIMED share the faint ink colour.
    val statusColor = when (quest.status) {
        QuestStatus.LOCKED -> InkColors.inkFaint
        QuestStatus.AVAILABLE -> InkColors.gold
        QuestStatus.IN_PROGRESS -> InkColors.azure
        QuestStatus.COMPLETED -> InkColors.jade
        QuestStatus.CLAIMED -> InkColors.inkFaint
    }
    val statusText = when (quest.status) {
        QuestStatus.LOCKED -> "未解锁"
        QuestStatus.AVAILABLE -> "可接取"
        QuestStatus.IN_PROGRESS -> "进行中"
        QuestStatus.COMPLETED -> "已完成"
        QuestStatus.CLAIMED -> "已领取"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(InkColors.paperDark.copy(alpha = 0.5f))
            .padding(10.dp)
    ) {
        // 标题行
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .background(InkColors.gold.copy(alpha = 0.15f))
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            ) { Text("主线", style = InkTextStyles.labelSmall, color = InkColors.gold) }
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                quest.title,
                style = InkTextStyles.bodyLarge,
                color = if (quest.status == QuestStatus.LOCKED) InkColors.inkFaint else InkColors.ink,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.weight(1f))
            // 状态标签
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .background(statusColor.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) { Text(statusText, style = InkTextStyles.labelSmall, color = statusColor) }
        }

        // Locked quests stop after the title row, with no description, objectives, rewards or
        // button. return@Column leaves only this Column's content lambda, not QuestCard.
        if (quest.status == QuestStatus.LOCKED) return@Column

        // 描述
        Spacer(modifier = Modifier.height(4.dp))
        Text(quest.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
        Spacer(modifier = Modifier.height(8.dp))

        // 目标进度
        quest.objectives.forEach { obj ->
            val label = objectiveLabel(obj.type, obj.target)
            // Each objective draws a bar from currentCount to requiredCount, jade once isComplete
            // and azure before.
            InkStatusBar(
                label = label,
                current = obj.currentCount,
                max = obj.requiredCount,
                color = if (obj.isComplete) InkColors.jade else InkColors.azure
            )
            Spacer(modifier = Modifier.height(4.dp))
        }

        // 奖励 + 操作
        Spacer(modifier = Modifier.height(4.dp))
        InkDivider()
        Spacer(modifier = Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("奖励：", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
            // Each reward amount appears only when above zero. With all three at zero, the row
            // shows just the reward label and the button.
            if (quest.rewards.spiritStones > 0) Text("${quest.rewards.spiritStones}灵石 ", style = InkTextStyles.labelSmall, color = InkColors.gold)
            if (quest.rewards.cultivationExp > 0) Text("${quest.rewards.cultivationExp}修为 ", style = InkTextStyles.labelSmall, color = InkColors.azure)
            if (quest.rewards.comprehension > 0) Text("${quest.rewards.comprehension}悟性", style = InkTextStyles.labelSmall, color = InkColors.purple)
            Spacer(modifier = Modifier.weight(1f))
            // Only the AVAILABLE and COMPLETED buttons act. IN_PROGRESS and CLAIMED pass enabled =
            // false with empty handlers. LOCKED never gets here because of the early return, and
            // its branch only completes the when.
            when (quest.status) {
                QuestStatus.AVAILABLE -> {
                    InkButton(text = "接取", onClick = onAccept, modifier = Modifier.width(72.dp), variant = InkButtonVariant.PRIMARY)
                }
                QuestStatus.IN_PROGRESS -> {
                    InkButton(text = "进行中", onClick = {}, enabled = false, modifier = Modifier.width(72.dp), variant = InkButtonVariant.GHOST)
                }
                QuestStatus.COMPLETED -> {
                    InkButton(text = "领取奖励", onClick = onClaim, modifier = Modifier.width(88.dp), variant = InkButtonVariant.PRIMARY)
                }
                QuestStatus.CLAIMED -> {
                    InkButton(text = "已领取", onClick = {}, enabled = false, modifier = Modifier.width(72.dp), variant = InkButtonVariant.GHOST)
                }
                QuestStatus.LOCKED -> {}
            }
        }
    }
}

/**
 * The type maps to a prefix, with 任务 for unknown keys, and the target maps to a suffix. Blank
 * parts are dropped and the rest joined with a full-width colon, so ("realm", "zhu_ji") gives
 * 境界：筑基.
 */
internal fun objectiveLabel(type: String, target: String): String {
    // Several types share a prefix: explore and exploration both give 探索, and market and trade
    // both give 交易.
    val prefix = when (type) {
        "realm" -> "境界"
        "sect" -> "宗门"
        "alchemy" -> "炼丹"
        "dungeon" -> "秘境"
        "equip" -> "装备"
        "market" -> "交易"
        "cultivation" -> "闭关修炼"
        "boss" -> "妖王"
        "battle" -> "战斗"
        "social" -> "社交"
        "explore" -> "探索"
        "craft" -> "炼制"
        "learn" -> "学习"
        "exploration" -> "探索"
        "attribute" -> "属性"
        "trade" -> "交易"
        "tribulation" -> "天劫"
        "breakthrough" -> "突破"
        "capture" -> "捕捉"
        "build" -> "建造"
        "tower" -> "镇妖塔"
        "comprehension" -> "悟性"
        "sect_contribute" -> "宗门贡献"
        "collect" -> "收集"
        "sect_war" -> "宗门战"
        "npc_quest" -> "委托"
        "main_quest" -> "主线"
        "sect_level" -> "宗门等级"
        else -> "任务"
    }
    // cultivate, any and dungeon map to an empty suffix, so ("dungeon", "any") yields just 秘境. An
    // unlisted target is kept as is only if it is non-blank and has no ASCII letters or
    // underscores, so Chinese text or digits pass through. An unknown key such as abc, or a blank
    // target, gives an empty suffix.
    val suffix = when (target) {
        "zhu_ji" -> "筑基"
        "jin_dan" -> "金丹"
        "yuan_ying" -> "元婴"
        "hua_shen" -> "化神"
        "lian_xu" -> "炼虚"
        "he_ti" -> "合体"
        "da_cheng" -> "大乘"
        "du_jie" -> "渡劫"
        "materials" -> "材料"
        "cave" -> "洞府"
        "artifact" -> "法宝"
        "relic" -> "遗迹"
        "foundation" -> "道基"
        "destiny_shard" -> "命格碎片"
        "protect" -> "护宗"
        "spirit_material" -> "灵材"
        "build_supply" -> "建设材料"
        "final_tribulation" -> "终极天劫"
        "perfect_dao" -> "圆满大道"
        "stabilize" -> "稳固道基"
        "final_trial" -> "最终试炼"
        "allies" -> "结交盟友"
        "destiny_refine" -> "命格炼制"
        "tribulation_shadow" -> "天劫残影"
        "map" -> "地图奇遇"
        "ascension_trial" -> "飞升试炼"
        "dao" -> "参悟大道"
        "supply" -> "补给"
        "war_prep" -> "备战"
        "fate" -> "命格"
        "trade" -> "坊市交易"
        "limit_refine" -> "极限淬炼"
        "travel" -> "诸天游历"
        "tribulation_trial" -> "天劫试炼"
        "drill" -> "演武"
        "sect_level" -> "宗门等级"
        "cultivate", "any", "dungeon" -> ""
        // 未知的英文键不显示，其余文本原样显示
        else -> target.takeIf { it.isNotBlank() && it.none { c -> c in 'A'..'Z' || c in 'a'..'z' || c == '_' } } ?: ""
    }
    // The prefix is never blank, because its else branch supplies 任务, so the result is never
    // empty. An unknown type with an unlisted key target yields just 任务.
    return listOf(prefix, suffix).filter { it.isNotBlank() }.joinToString("：")
}

// ── 每日悬赏 ──

@Composable
private fun DailyQuestContent(quests: List<Quest>, viewModel: QuestViewModel) {
    // An empty list shows a placeholder card and returns early, so the heading below is not drawn.
    if (quests.isEmpty()) {
        InkCard {
            Text("每日悬赏即将开放\n完成主线任务后解锁", style = InkTextStyles.labelMedium, color = InkColors.inkLight,
                modifier = Modifier.padding(16.dp))
        }
        return
    }

    // This heading and the cards below are emitted straight into the caller's scrolling column.
    Text("每日悬赏", style = InkTextStyles.labelLarge, color = InkColors.ink)

    // Daily cards have no locked handling: description, objectives and rewards are always drawn,
    // unlike QuestCard.
    quests.forEach { quest ->
        InkCard {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(quest.title, style = InkTextStyles.bodyLarge, color = InkColors.ink, fontWeight = FontWeight.Medium)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(quest.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
                }
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(InkColors.gold.copy(alpha = 0.15f))
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) { Text("每日", style = InkTextStyles.labelSmall, color = InkColors.gold) }
            }

            Spacer(modifier = Modifier.height(8.dp))

            quest.objectives.forEach { obj ->
                val label = objectiveLabel(obj.type, obj.target)
                InkStatusBar(
                    label = label,
                    current = obj.currentCount,
                    max = obj.requiredCount,
                    color = if (obj.isComplete) InkColors.jade else InkColors.azure
                )
                Spacer(modifier = Modifier.height(4.dp))
            }

            Spacer(modifier = Modifier.height(4.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(4.dp))

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("奖励：", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                if (quest.rewards.spiritStones > 0) Text("${quest.rewards.spiritStones}灵石 ", style = InkTextStyles.labelSmall, color = InkColors.gold)
                if (quest.rewards.cultivationExp > 0) Text("${quest.rewards.cultivationExp}修为 ", style = InkTextStyles.labelSmall, color = InkColors.azure)
                if (quest.rewards.comprehension > 0) Text("${quest.rewards.comprehension}悟性 ", style = InkTextStyles.labelSmall, color = InkColors.purple)
                // 物品奖励显示
                if (!quest.rewards.itemId.isNullOrEmpty() && quest.rewards.itemCount > 0) {
                    // The item shows only when itemId is non-empty and itemCount is positive. Only
                    // the common material pack id gets a display name; any other id is shown raw,
                    // followed by x and the count, so itemId herb with itemCount 2 shows herbx2.
                    val mpName = if (quest.rewards.itemId == "material_pack_common") "普通材料包" else quest.rewards.itemId
                    Text("${mpName}x${quest.rewards.itemCount}", style = InkTextStyles.labelSmall, color = InkColors.jade)
                }
                Spacer(modifier = Modifier.weight(1f))
                // All three buttons call claimDailyReward with the quest id and none sets enabled.
                // Only COMPLETED uses the primary variant, while CLAIMED and every other status
                // use the ghost variant.
                when (quest.status) {
                    QuestStatus.COMPLETED -> {
                        InkButton(text = "领取", onClick = { viewModel.claimDailyReward(quest.id) }, modifier = Modifier.width(72.dp), variant = InkButtonVariant.PRIMARY)
                    }
                    QuestStatus.CLAIMED -> {
                        InkButton(text = "已领取", onClick = { viewModel.claimDailyReward(quest.id) }, modifier = Modifier.width(72.dp), variant = InkButtonVariant.GHOST)
                    }
                    else -> {
                        InkButton(text = "未完成", onClick = { viewModel.claimDailyReward(quest.id) }, modifier = Modifier.width(72.dp), variant = InkButtonVariant.GHOST)
                    }
                }
            }
        }
    }
}
