/*
 * Builds the home screen. HomeScreen gets GameViewModel and WorldChatViewModel, the story progress
 * preferences, and local state for the guide step, lock message and random event, then passes them
 * to HomeScreenPaddingContent, whose result fills the Scaffold. The bottom bar and most section
 * buttons navigate through openRoute, which navigates only when the route exists in the graph and
 * otherwise reports a not-open message. Each internal section composable draws one card from a
 * Cultivator, a StagePlan, view model state or caller callbacks. Game data loads once on entry,
 * and a random event is rolled once a cultivator is present.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryEngine
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryGuideEngine
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryGuideStep
import com.bravalin.insaitjoyball.zhutian.preset.RandomEventSystem
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.navigation.simpleBottomNavItems
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldChatViewModel
import kotlinx.coroutines.CoroutineScope

/** 瓶颈条目 */
private data class BottleneckItem(
    val title: String,
    val desc: String,
    val color: Color,
)

/**
 * 主页：角色概要、剧情引导、离线收益、奇遇、今日推进、瓶颈、长线目标、传闻；底部为常用入口。
 * 主体由 [HomeScreenPaddingContent] 绘制。
 */
@Composable
fun HomeScreen(navController: NavController, modifier: Modifier = Modifier) {
    /**
     * viewModel() returns the instance scoped to the current ViewModelStoreOwner, and these same
     * objects are passed down to the sections.
     */
    val viewModel: GameViewModel = viewModel()
    val chatViewModel: WorldChatViewModel = viewModel()
    val context = LocalContext.current
    /**
     * The preferences handle and the progress read from it are remembered, so loadProgress runs
     * only once per composition and later writes are not picked up here.
     */
    val storyPrefs = remember { context.getSharedPreferences("story_progress", Context.MODE_PRIVATE) }
    val storyProgress = remember { StoryEngine.loadProgress(storyPrefs) }
    val cultivatorState = viewModel.cultivator.observeAsState()
    val stagePlan = viewModel.stagePlan.observeAsState()
    val offlineAdResult = viewModel.offlineAdResult.observeAsState()
    /**
     * Starts from the step stored in the preferences. Because it is mutable state handed to the
     * content, that content can replace it.
     */
    val currentGuideStep = remember { mutableStateOf(StoryGuideEngine.getCurrentStepData(storyPrefs)) }
    /**
     * Holds the latest not-open text that openRoute's callback sets; null means none.
     */
    val lockMessage = remember { mutableStateOf<String?>(null) }
    /**
     * randomEvent holds the rolled event and eventOutcome holds its result; both last only as long
     * as this composition.
     */
    val randomEvent = remember { mutableStateOf<RandomEventSystem.RandomEvent?>(null) }
    val eventOutcome = remember { mutableStateOf<RandomEventSystem.EventOutcome?>(null) }
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    /**
     * Keyed on Unit, so loadGame runs once per entry into composition.
     */
    LaunchedEffect(Unit) {
        viewModel.loadGame()
    }
    // 每次进入主页按境界掷一次奇遇（多数时候无事发生）
    LaunchedEffect(cultivatorState.value?.id) {
        // Nothing is rolled until a cultivator has loaded. The effect reruns if the cultivator id
        // changes, but an event already held is kept rather than re-rolled.
        val c = cultivatorState.value ?: return@LaunchedEffect
        if (randomEvent.value == null) randomEvent.value = RandomEventSystem.rollEvent(c.realm)
    }

    val content = HomeScreenPaddingContent(
        scrollState, navController, cultivatorState, currentGuideStep, storyPrefs, storyProgress,
        viewModel, lockMessage, offlineAdResult, randomEvent, eventOutcome, adState, toastState,
        scope, context, stagePlan, chatViewModel
    )
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Tapping the home entry does nothing, since this is already the home screen;
                // every other route goes through openRoute with lockMessage as the callback.
                simpleBottomNavItems.forEach { item ->
                    TextButton(onClick = {
                        if (item.route != "home") openRoute(navController, item.route, item.title) { lockMessage.value = it }
                    }) {
                        Text("${item.icon}${item.title}", color = InkColors.ink, style = InkTextStyles.labelMedium)
                    }
                }
            }
        }
    ) { padding ->
        content(padding)
    }
    InkToastHost(state = toastState)
}

/**
 * 打开一个功能路由；导航图里还没有这个路由时给出提示而不跳转。
 * 阶段未到的功能由导航图的 gate 显示锁定页。
 */
private fun openRoute(navController: NavController, route: String, name: String, onLocked: (String) -> Unit) {
    // findNode looks the route up in the current graph. Callers that pass an empty callback, as
    // the character card and rumors link do, turn a missing route into a silent no-op.
    if (navController.graph.findNode(route) != null) {
        navController.navigate(route)
    } else {
        onLocked("$name 尚未开放，敬请期待。")
    }
}

/** 「前往」按钮文字 */
@Composable
private fun GoLabel() {
    Text(text = "前往", color = InkColors.gold)
}

@Composable
internal fun HomeHeader() {
    Column {
        Text(text = "洞府", color = InkColors.ink, style = InkTextStyles.titleLarge)
        Text(text = "静坐调息，规划今日修行", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
    }
}

/** 角色概要：道号、境界、气血法力、灵石与修为，离线收益在此领取 */
@Composable
internal fun CharacterSummarySection(
    cultivator: Cultivator,
    viewModel: GameViewModel,
    navController: NavController,
    storyPrefs: SharedPreferences,
) {
    // Observed here so the claim line appears or disappears as soon as pendingYield changes.
    val pending by viewModel.pendingYield.observeAsState()
    // view_character is reported before openRoute, so it is recorded even when the detail route is
    // missing from the graph.
    InkCard(onClick = {
        StoryGuideEngine.reportAction(storyPrefs, "view_character")
        openRoute(navController, "cultivator_detail", "角色详情") {}
    }) {
        Text(text = cultivator.name, color = InkColors.ink, style = InkTextStyles.titleMedium)
        Text(
            text = "${cultivator.realm.label}${cultivator.realmStage.label}",
            color = InkColors.cinnabar,
            style = InkTextStyles.labelLarge
        )
        // Shows current/max for hp and mp, and age against lifespan.
        Text(
            text = "气血 ${cultivator.hp}/${cultivator.maxHp}  法力 ${cultivator.mp}/${cultivator.maxMp}  寿元 ${cultivator.age}/${cultivator.lifespan}",
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall
        )
        Text(text = "灵石 ${cultivator.spiritStones}", color = InkColors.gold, style = InkTextStyles.bodyMedium)
        Text(
            text = "修为 ${cultivator.cultivationExp}/${cultivator.cultivationExpToNext}",
            color = InkColors.purple,
            style = InkTextStyles.bodyMedium
        )
        // The yield line and claim button appear only while pendingYield is non-null. For example,
        // 8 hours with 200 stones and 1500 exp reads 离线8小时：灵石+200，修为+1500.
        pending?.let { y ->
            Text(
                text = "离线${y.offlineHours}小时：灵石+${y.spiritStones}，修为+${y.cultivationExp}",
                color = InkColors.jade,
                style = InkTextStyles.bodySmall
            )
            InkButton(text = "领取离线收益", onClick = { viewModel.collectYield() }, compact = true)
        }
    }
}

@Composable
internal fun StoryGuideCard(step: StoryGuideStep, onAction: () -> Unit) {
    InkCard {
        // Chapter, narrative and actionHint come straight from the StoryGuideStep, and the Go
        // button runs the caller's onAction.
        Text(text = "第${step.chapter}章 · 剧情引导", color = InkColors.gold, style = InkTextStyles.titleSmall)
        Text(text = step.narrative, color = InkColors.ink, style = InkTextStyles.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = step.actionHint, color = InkColors.inkLight, style = InkTextStyles.bodySmall, modifier = Modifier.weight(1f))
            TextButton(onClick = onAction) { GoLabel() }
        }
    }
}

@Composable
internal fun StoryProgressCard(chapter: Int, progress: Float) {
    InkCard {
        // progress is read as a 0..1 fraction and toInt truncates, so 0.456 shows 45%.
        Text(text = "第${chapter}章 剧情进度 ${(progress * 100).toInt()}%", color = InkColors.ink, style = InkTextStyles.labelLarge)
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = InkColors.gold)
    }
}

@Composable
internal fun RandomEventCard(event: RandomEventSystem.RandomEvent, onExplore: () -> Unit, onLeave: () -> Unit) {
    InkCard {
        Text(text = "奇遇 · ${event.name}", color = InkColors.gold, style = InkTextStyles.titleSmall)
        Text(text = event.description, color = InkColors.ink, style = InkTextStyles.bodySmall)
        // Both buttons take weight 1f and split the row evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkButton(text = "一探究竟", onClick = onExplore, modifier = Modifier.weight(1f))
            InkButton(text = "转身离开", onClick = onLeave, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
        }
    }
}

@Composable
internal fun RandomEventOutcomeCard(outcome: RandomEventSystem.EventOutcome, onDone: () -> Unit) {
    InkCard {
        Text(text = outcome.title, color = InkColors.gold, style = InkTextStyles.titleSmall)
        Text(text = outcome.description, color = InkColors.ink, style = InkTextStyles.bodySmall)
        outcome.effects.forEach { effect ->
            Text(text = effect.description, color = if (effect.value < 0) InkColors.cinnabar else InkColors.jade, style = InkTextStyles.bodySmall)
        }
        InkButton(text = "知道了", onClick = onDone, compact = true)
    }
}

/**
 * 今日推进：阶段概述、今日计数（可点进对应玩法）、离线收益观仙缘翻倍。
 */
@Composable
internal fun DailyRouteSection(
    cultivator: Cultivator,
    viewModel: GameViewModel,
    stagePlan: GameViewModel.StagePlan?,
    navController: NavController,
    onLocked: (String) -> Unit,
    adState: AdHelperState,
    toastState: InkToastState,
    scope: CoroutineScope,
    context: Context,
    storyPrefs: SharedPreferences,
) {
    val pending by viewModel.pendingYield.observeAsState()
    // Maps dailyProgress names to routes. A name missing from this map is still listed with its
    // count but gets no Go button.
    val dailyRoutes = mapOf("闭关" to "cultivation", "奇遇" to "map", "秘境" to "dungeon", "妖王" to "world_boss", "坊市" to "market", "宗门" to "sect")
    InkCard {
        Text(text = "今日推进", color = InkColors.ink, style = InkTextStyles.titleSmall)
        // A null stagePlan hides the summary and the daily counts but keeps the cultivation
        // button.
        stagePlan?.let { Text(text = it.summary, color = InkColors.inkLight, style = InkTextStyles.bodySmall) }
        // start_cultivation is reported before navigation, so it counts even when the cultivation
        // route is not open.
        InkButton(text = "开始闭关修炼", onClick = {
            StoryGuideEngine.reportAction(storyPrefs, "start_cultivation")
            openRoute(navController, "cultivation", "闭关修炼", onLocked)
        })
        stagePlan?.dailyProgress?.forEach { (name, count) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "$name  $count", color = InkColors.ink, style = InkTextStyles.bodyMedium, modifier = Modifier.weight(1f))
                dailyRoutes[name]?.let { route ->
                    TextButton(onClick = { openRoute(navController, route, name, onLocked) }) { GoLabel() }
                }
            }
        }
        // The double-yield button needs both a pending yield and at least one ad use left;
        // getOfflineAdRemaining is called again to build the label.
        if (pending != null && viewModel.getOfflineAdRemaining() > 0) {
            InkButton(
                text = "观仙缘·离线收益翻倍（剩余${viewModel.getOfflineAdRemaining()}次）",
                onClick = { showAdWithUi(context, toastState, scope, "离线收益翻倍", { viewModel.doubleOfflineYieldByAd() }, adState) },
                variant = InkButtonVariant.SECONDARY
            )
        }
        Text(text = "${cultivator.name}今日宜修行，勿忘日课。", color = InkColors.inkFaint, style = InkTextStyles.labelSmall)
    }
}

/** 瓶颈：按角色状态列出当前阻碍修行的因素 */
@Composable
internal fun BottleneckSection(cultivator: Cultivator, stagePlan: GameViewModel.StagePlan?) {
    // Every check below is independent, so several bottlenecks can be listed together.
    val cp = cultivator.cultivationProgress
    val items = buildList {
        // The expCap > 0 guard stops a cap of 0 from flagging a full bar. With expCap 1000, exp of
        // 1000 or more adds 修为圆满.
        if (cp.expCap > 0 && cp.cultivationExp >= cp.expCap) add(BottleneckItem("修为圆满", "修为已满，需闭关突破方能精进", InkColors.gold))
        if (cp.bottleneckState) add(BottleneckItem("瓶颈", "境界壁垒松动前，修为增长迟缓", InkColors.cinnabar))
        if (cp.innerDemon) add(BottleneckItem("心魔", "心魔缠身，突破风险增加", InkColors.purple))
        if (cp.breakthroughFailures > 0) add(BottleneckItem("突破受挫", "已失败 ${cp.breakthroughFailures} 次", InkColors.cinnabar))
        // Uses integer division: with maxHp 101 the threshold is 50, so hp 50 is not flagged but
        // 49 is.
        if (cultivator.hp < cultivator.maxHp / 2) add(BottleneckItem("气血不足", "气血 ${cultivator.hp}/${cultivator.maxHp}，宜调息或服丹", InkColors.cinnabar))
        // Flags 20 or fewer years left: lifespan 120 with age 100 is flagged, while age 99 is not.
        if (cultivator.lifespan - cultivator.age <= 20) add(BottleneckItem("寿元将尽", "剩余寿元 ${cultivator.lifespan - cultivator.age} 年", InkColors.cinnabar))
    }
    InkCard {
        Text(text = "修行瓶颈", color = InkColors.ink, style = InkTextStyles.titleSmall)
        stagePlan?.let { Text(text = "当前阶段：${it.stage.label}", color = InkColors.inkLight, style = InkTextStyles.bodySmall) }
        // The calm line appears only when no check added an item, and items keep the order of the
        // checks.
        if (items.isEmpty()) {
            Text(text = "道心澄明，暂无瓶颈。", color = InkColors.jade, style = InkTextStyles.bodySmall)
        }
        items.forEach { item ->
            Text(text = "${item.title}：${item.desc}", color = item.color, style = InkTextStyles.bodySmall)
        }
    }
}

/** 长线目标：下一阶段目标、已开放/未开放的玩法与长线玩法入口 */
@Composable
internal fun LongTermSection(
    cultivator: Cultivator,
    stagePlan: GameViewModel.StagePlan?,
    navController: NavController,
    onLocked: (String) -> Unit,
) {
    // Long-term entries are drawn first, then featureRoutes. Both the whole row and its Go button
    // open the same route through openRoute.
    val longTermRoutes = listOf("宗门" to "sect", "洞府" to "cave", "斗法" to "arena", "世界树" to "world_tree", "活动" to "event", "仙缘商店" to "xianyuan_shop")
    // 其余玩法入口，名称同导航图锁定页的功能名
    val featureRoutes = listOf(
        "斗法场" to "battle", "战绩" to "battle_history", "修炼室" to "training_room", "炼器炼丹" to "craft",
        "技能" to "skills", "功法" to "techniques", "功法详情" to "technique", "拍卖行" to "auction_house",
        "坊市回收" to "market_recycle", "功法悟道" to "enlightenment", "神通推演" to "enlightenment_skill",
        "功法参悟" to "enlightenment_gongfa", "排行榜" to "ranking", "逆天改命" to "fate_reshape",
        "天命抽签" to "manual_draw", "兑换" to "redeem", "符箓" to "talisman", "主线任务" to "quest",
        "社交" to "social", "阵法" to "formation", "器灵" to "artifact_spirit", "镇妖塔" to "demon_tower",
        "灵兽" to "spirit_beast", "命格" to "destiny", "设置" to "settings",
    )
    InkCard {
        Text(text = "长线目标", color = InkColors.ink, style = InkTextStyles.titleSmall)
        // nextGoals get bullets in ink, and locked lines are shown as given in lighter ink; a null
        // stagePlan skips both.
        stagePlan?.nextGoals?.forEach { Text(text = "· $it", color = InkColors.ink, style = InkTextStyles.bodySmall) }
        stagePlan?.locked?.forEach { Text(text = it, color = InkColors.inkLight, style = InkTextStyles.bodySmall) }
        (longTermRoutes + featureRoutes).forEach { (name, route) ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { openRoute(navController, route, name, onLocked) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = name, color = InkColors.ink, style = InkTextStyles.bodyMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = { openRoute(navController, route, name, onLocked) }) { GoLabel() }
            }
        }
        Text(text = "${cultivator.realm.label}之后，路还很长。", color = InkColors.inkFaint, style = InkTextStyles.labelSmall)
    }
}

/** 本地传闻：取最新三条，可刷新或前往传闻页 */
@Composable
internal fun LocalRumorsSection(chatViewModel: WorldChatViewModel, navController: NavController) {
    // Defaults to an empty list until the LiveData emits, so the section starts with only its
    // header row.
    val messages by chatViewModel.messages.observeAsState(emptyList())
    InkCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "本地传闻", color = InkColors.ink, style = InkTextStyles.titleSmall, modifier = Modifier.weight(1f))
            TextButton(onClick = { chatViewModel.refreshLocalRumors() }) {
                Text(text = "刷新", color = InkColors.azure)
            }
            // The empty callback means a missing gossip route shows no lock text.
            TextButton(onClick = { openRoute(navController, "gossip", "传闻") {} }) { GoLabel() }
        }
        // Shows the first three messages in list order; with fewer messages, fewer lines are
        // shown.
        messages.take(3).forEach { msg ->
            Text(text = "[${msg.time}] ${msg.senderName}：${msg.content}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
}

@Composable
internal fun NoCharacterGuide(navController: NavController) {
    InkCard {
        Text(text = "尚未踏入仙途", color = InkColors.ink, style = InkTextStyles.titleSmall)
        Text(text = "创建角色，开始你的修行。", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        // Calls navigate directly rather than openRoute, so no graph check or lock message
        // applies.
        InkButton(text = "创建角色", onClick = { navController.navigate("create") })
    }
}
