/*
 * Builds the game's Compose navigation graph and wraps most feature routes in a stage gate.
 * DaoyouApp creates a NavController and hands it to DaoyouNavHost. The host loads the game through
 * GameViewModel, turns the observed cultivator into a stage via UnlockRules, and lets the nested
 * gate function decide per route whether to show the screen or a FeatureLockedScreen. A
 * destination listener on the same controller switches background music by route and reloads game
 * data on "home". A BackHandler reads the current back stack entry to either pop a page or open an
 * exit dialog.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.component.FeatureLockedScreen
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.navigation.RouteUnlockMapping
import com.bravalin.insaitjoyball.zhutian.util.SoundManager
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel

@Composable
fun DaoyouApp() {
    // rememberNavController keeps the same controller across recompositions, so the listener and
    // back stack set up in DaoyouNavHost survive redraws.
    val navController = rememberNavController()
    DaoyouNavHost(navController = navController, startDestination = "splash")
}

/**
 * 导航图。
 *
 * 功能目的地包了一个 gate，进入前检查 [UnlockRules.canUse]。
 * 未达阶段 → 渲染 FeatureLockedScreen。
 * 启动/登录/创角/主页等路由不阻塞。
 */
@Composable
fun DaoyouNavHost(navController: NavHostController, startDestination: String = "splash") {
    val context = LocalContext.current
    // UnlockRules is built once, when this host enters composition, rather than on every
    // recomposition.
    val unlockRules = remember { UnlockRules(context) }
    val gameViewModel: GameViewModel = viewModel()
    val cultivator by gameViewModel.cultivator.observeAsState()
    // currentStage is recomputed on every recomposition. When the cultivator LiveData emits, for
    // example after loadGame finishes, every gate below is checked again against the new stage.
    // Before the first emission cultivator is null and is passed as is.
    val currentStage = unlockRules.currentStage(cultivator)

    // Keyed on Unit, this load runs once when the host enters composition; later reloads come from
    // the "home" branch of the destination listener.
    LaunchedEffect(Unit) {
        gameViewModel.loadGame()
    }

    // 监听页面切换，动态切换 BGM
    LaunchedEffect(navController) {
        // Keyed on navController, the listener is added once per controller. A destination without
        // a route string is ignored, so it neither changes the music nor reloads.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val route = destination.route ?: return@addOnDestinationChangedListener
            // Branches are checked top to bottom and the two lists share no route, so each route
            // gets exactly one track; "cave" matches neither list and gets the game interface BGM.
            when {
                // 战斗场景：战斗BGM
                route in listOf("battle", "dungeon", "world_boss", "arena", "tribulation", "demon_tower") -> {
                    SoundManager.playBattleBgm()
                }
                // 主界面/登录/创角：主界面BGM
                route in listOf("login", "splash", "create") -> {
                    SoundManager.playMainMenuBgm()
                }
                // 其他界面（功能界面/主页等）：游戏界面BGM
                else -> {
                    SoundManager.playGameInterfaceBgm()
                }
            }

            // 回到主页时刷新数据
            if (route == "home") {
                // Reloading on each arrival at home lets changes made on feature screens reach the
                // cultivator state, and through it currentStage.
                gameViewModel.loadGame()
            }
        }
    }

    // 【返回键拦截】
    // - 主页/登录/启动页/创角页按返回 → 弹出退出游戏确认弹窗
    // - 其他所有页面按返回 → navController.popBackStack() 回到上一页
    // - 战斗中按返回 → popBackStack
    val currentEntry = navController.currentBackStackEntryAsState().value
    // currentBackStackEntryAsState makes this composable recompose on each navigation, keeping
    // currentRoute and isHomePage in step with the visible screen.
    val currentRoute = currentEntry?.destination?.route
    // Dialog visibility is held in remembered state so it survives recomposition; both dialog
    // callbacks clear it.
    var showExitDialog by remember { mutableStateOf(false) }

    // 判断当前是否为"首页"友好页：主页、启动页、登录页、创角页
    // 这些页面按返回才需要确认退出，其他页面（含战斗）按返回直接返回上一页
    val isHomePage = currentRoute in setOf("home", "login", "splash", "create")

    // Always enabled, so while this host is composed every back press runs this block instead of
    // the default handling.
    BackHandler(
        enabled = true,
    ) {
        if (isHomePage) {
            // 在首页上按返回：弹出退出确认
            showExitDialog = true
        } else {
            // 在其他任何页面按返回：回到上一页
            navController.popBackStack()
        }
    }

    if (showExitDialog) {
        // The confirm slot is labelled cancel, and only the dismiss-press callback finishes the
        // Activity; onDismiss just hides the dialog. If the context is not an Activity, the cast
        // yields null and nothing is finished.
        InkDialog(
            title = "退出游戏",
            onDismiss = { showExitDialog = false },
            confirmText = "取消",
            dismissText = "确定退出",
            onDismissPress = {
                showExitDialog = false
                (context as? Activity)?.finish()
            },
        ) {
            Text("确定要退出游戏吗？")
        }
    }

    /**
     * 把 route 包成一个 [FeatureLockedScreen] 拦截器：
     * - 已达阶段 → 渲染原内容
     * - 未达 → 渲染锁屏（提示阻塞原因 + 一键返回）
     *
     * `routeOverride` 用来查所需阶段（[RouteUnlockMapping.requiredStage]），
     * 也用于显示"功能名"。
     */
    @Composable
    fun gate(routeOverride: String, content: @Composable () -> Unit) {
        // Always-accessible routes skip the stage check; any other route is shown only when canUse
        // accepts currentStage for that route's required stage.
        if (RouteUnlockMapping.isAlwaysAccessible(routeOverride) ||
            unlockRules.canUse(currentStage, RouteUnlockMapping.requiredStage(routeOverride))
        ) {
            content()
        } else {
            // The required stage is looked up again because the condition above does not keep it;
            // its label and lockedReason supply the lock screen text.
            val required = RouteUnlockMapping.requiredStage(routeOverride)
            val route = routeOverride
            // Display names for the lock screen, and several routes share one name: craft,
            // craft_refine and craft_alchemy all show 炼器炼丹. A route that is not listed, such as
            // "map", is shown by its raw route string.
            val featureName = when (route) {
                "market_recycle" -> "坊市回收"
                "artifact_spirit" -> "器灵"
                "techniques" -> "功法"
                "enlightenment_gongfa" -> "功法悟道"
                "social" -> "社交"
                "talisman" -> "符箓"
                "manual_draw" -> "天命抽签"
                "enlightenment_skill" -> "功法悟道"
                "craft_alchemy" -> "炼器炼丹"
                "enlightenment" -> "功法悟道"
                "cave" -> "洞府"
                "sect" -> "宗门经营"
                "arena" -> "本地斗法"
                "craft" -> "炼器炼丹"
                "quest" -> "主线任务"
                "spirit_beast" -> "灵兽"
                "demon_tower" -> "镇妖塔"
                "ranking" -> "排行榜"
                "reincarnate" -> "转世重修"
                "technique" -> "功法详情"
                "craft_refine" -> "炼器炼丹"
                "auction_house" -> "拍卖行"
                "formation" -> "阵法"
                "fate_reshape" -> "逆天改命"
                else -> routeOverride
            }
            // onBack pops the locked destination, returning the player to the screen that
            // navigated here.
            FeatureLockedScreen(
                featureName = featureName,
                requiredStageLabel = required.label,
                description = unlockRules.lockedReason(required),
                onBack = { navController.popBackStack() },
            )
        }
    }

    // These route strings must match the ones in the BGM lists and RouteUnlockMapping. A battle
    // route renamed only here would fall into the else branch and get the game interface BGM.
    NavHost(navController = navController, startDestination = startDestination) {
        // The entry, login, character creation and home routes, plus inventory, settings,
        // cultivator_detail, gm and xianyuan_shop, are composed without a gate, so they open at
        // any stage.
        composable("login") { LoginScreen(navController) }
        composable("splash") { SplashScreen(navController) }
        composable("create") { CreateCharacterScreen(navController) }
        composable("home") { HomeScreen(navController) }
        // Each gate call passes its own route name, so the required stage and the lock screen name
        // are looked up per destination.
        composable("cultivation") { gate("cultivation") { CultivationScreen(navController) } }
        composable("battle") { gate("battle") { BattleScreen(navController) } }
        composable("craft") { gate("craft") { CraftScreen(navController) } }
        composable("inventory") { InventoryScreen(navController) }
        composable("map") { gate("map") { MapScreen(navController) } }
        composable("skills") { gate("skills") { SkillsScreen(navController) } }
        composable("settings") { SettingsScreen(navController) }
        composable("market") { gate("market") { MarketScreen(navController) } }
        composable("auction_house") { gate("auction_house") { AuctionHouseScreen(navController) } }
        composable("dungeon") { gate("dungeon") { DungeonScreen(navController) } }
        composable("enlightenment") { gate("enlightenment") { EnlightenmentScreen(navController) } }
        composable("cultivator_detail") { CultivatorDetailScreen(navController) }
        composable("training_room") { gate("training_room") { TrainingRoomScreen(navController) } }
        composable("ranking") { gate("ranking") { RankingScreen(navController) } }
        composable("fate_reshape") { gate("fate_reshape") { FateReshapeScreen(navController) } }
        composable("redeem") { gate("redeem") { RedeemScreen(navController) } }
        composable("gm") { GMScreen(navController) }
        composable("techniques") { gate("techniques") { TechniquesScreen(navController) } }
        composable("technique") { gate("technique") { TechniqueScreen(navController) } }
        composable("battle_history") { gate("battle_history") { BattleHistoryScreen(navController) } }
        composable("market_recycle") { gate("market_recycle") { MarketRecycleScreen(navController) } }
        composable("craft_refine") { gate("craft_refine") { CraftRefineScreen(navController) } }
        composable("craft_alchemy") { gate("craft_alchemy") { CraftAlchemyScreen(navController) } }
        composable("enlightenment_skill") { gate("enlightenment_skill") { EnlightenmentSkillScreen(navController) } }
        composable("enlightenment_gongfa") { gate("enlightenment_gongfa") { EnlightenmentGongfaScreen(navController) } }
        composable("manual_draw") { gate("manual_draw") { ManualDrawScreen(navController) } }
        composable("reincarnate") { gate("reincarnate") { ReincarnateScreen(navController) } }
        composable("tasks") { gate("tasks") { TaskScreen(navController) } }
        composable("world_boss") { gate("world_boss") { WorldBossScreen(navController) } }
        composable("sect") { gate("sect") { SectScreen(navController) } }
        composable("arena") { gate("arena") { ArenaScreen(navController) } }
        composable("gossip") { gate("gossip") { WorldChatScreen(navController) } }
        composable("world_tree") { gate("world_tree") { DaoyouNavWorldTreeRouteContent(navController) } }
        composable("event") { gate("event") { DaoyouNavEventRouteContent(navController) } }
        composable("tribulation") { gate("tribulation") { TribulationScreen(navController) } }
        composable("spirit_beast") { gate("spirit_beast") { SpiritBeastScreen(navController) } }
        composable("cave") { gate("cave") { CaveScreen(navController) } }
        composable("quest") { gate("quest") { QuestScreen(navController) } }
        composable("social") { gate("social") { SocialScreen(navController) } }
        composable("formation") { gate("formation") { FormationScreen(navController) } }
        composable("artifact_spirit") { gate("artifact_spirit") { ArtifactSpiritScreen(navController) } }
        composable("talisman") { gate("talisman") { TalismanScreen(navController) } }
        composable("demon_tower") { gate("demon_tower") { DemonTowerScreen(navController) } }
        composable("xianyuan_shop") { XianyuanShopScreen(navController) }
        composable("destiny") { gate("destiny") { DestinyScreen(navController) } }
    }
}
