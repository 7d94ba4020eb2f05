/*
 * Builds the spirit beast detail screen and the equipment, extended-data and mood types it uses.
 * The screen collects the player state flow and a stats version counter, and takes the active
 * beast, its stats and its extended data from them. With no beast it shows a binding prompt;
 * otherwise it stacks the detail sections and a bottom-sheet block of callbacks. Local remembered
 * flags drive the soothe dialog and the breakthrough card, which overlay the scrolling column.
 * Each change of the version counter re-reads the potion summary, resets the pending flag and
 * reruns the breakthrough check.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// ═══════════════════════════════════════════════════════════════════════════════
// 灵兽详情页
//
// 顶部灵兽全身立绘（Header）
// 中部：境界 / 气血 / 攻击 / 防御 / 速度 · 五行 / 概述
// 底部：视频区 + 对战入口
// ═══════════════════════════════════════════════════════════════════════════════

// ── 装备大类 ──
enum class EquipmentCategory(val label: String) {
    /**
     * Each category carries only a display label; the categories are linked to equipment through
     * EquipmentType.
     */
    SWORD("本命灵剑"),
    BODY("本命肉身"),
    SPIRIT_ARMOR("本命灵甲")
}

// ── 装备类型 ──
enum class EquipmentType(val category: EquipmentCategory, val label: String) {
    /**
     * Each type points at exactly one category, so the three types and three categories pair one
     * to one.
     */
    WEAPON(EquipmentCategory.SWORD, "武器"),
    ARMOR(EquipmentCategory.BODY, "护甲"),
    ACCESSORY(EquipmentCategory.SPIRIT_ARMOR, "灵物")
}

// ── 装备数据 ──
data class BeastEquipment(
    val baseName: String,
    val type: EquipmentType,
    val rarity: Int = 1,
    val hpBonus: Int = 0, val attackBonus: Int = 0, val defenseBonus: Int = 0, val speedBonus: Int = 0
) {
    /**
     * The rarity prefix is looked up in RARITY_MAP, and any rarity outside 1..15 falls back to the
     * same prefix as rarity 1; for example rarity 3 with baseName "X" gives "中品X", while rarity 0
     * or 20 gives "普通X".
     */
    val name: String get() = "${RARITY_MAP[rarity] ?: "普通"}$baseName"

    /**
     * Both rarity tables are shared constants, so every BeastEquipment instance reads the same
     * maps.
     */
    companion object {
        /**
         * Keys run without gaps from 1 to 15, which is the range the name getter can resolve
         * without falling back.
         */
        val RARITY_MAP = mapOf(
            1 to "普通", 2 to "下品", 3 to "中品", 4 to "上品",
            5 to "极品", 6 to "天品", 7 to "地品", 8 to "玄品",
            9 to "黄品", 10 to "凡品", 11 to "灵品", 12 to "宝品",
            13 to "王品", 14 to "帝品", 15 to "仙品"
        )
        /**
         * A shorter 1..7 table kept apart from RARITY_MAP; the name getter does not read it.
         */
        val RARITY_ONLY_MAP = mapOf(
            1 to "凡", 2 to "灵", 3 to "宝", 4 to "王",
            5 to "帝", 6 to "神", 7 to "仙"
        )
    }
}

// ── 任务难度 → 经验 ──
private val DIFFICULTY_EXP = mapOf("简单" to 1, "普通" to 10, "困难" to 50, "地狱" to 200)

// ═══════════════════════════════════════════════════════════════
// 主页面
// ═══════════════════════════════════════════════════════════════
@Composable
fun SpiritBeastScreen(
    onBack: () -> Unit,
    /** 跳转灵兽对战页 */
    onNavigateToBeastBattle: (() -> Unit)? = null
) {
    // The collected state can be null, which is why every value derived below is nullable.
    val playerState by PlayerState.state.collectAsState()
    // 结算后刷新的版本号，用于重新读取数据
    val wuhunStatsVersion by GlobalWuhunTracker.statsVersion.collectAsState()

    // When playerState is null, beast, stats and playerId are all null, so the screen goes down
    // the no-beast branch.
    val beast = playerState?.activeSpiritBeast
    val stats = playerState?.activeBeastStats
    val playerId = playerState?.id
    // 灵兽沿用人族暴击倍率
    val extendedData = junfox(beast, playerId, UmdepM.baseCritMultiplier)

    // 安抚 Dialog 状态
    var showSoothDialog by remember { mutableStateOf(false) }

    // 对战日志浏览弹窗开关
    var startBattleLogBrowser by remember { mutableStateOf(false) }

    // 当前待展示的突破反馈
    var breakthroughCategory by remember { mutableStateOf<verse?>(null) }
    // 防连点标记
    var breakthroughPending by remember(wuhunStatsVersion) { mutableStateOf(false) }

    // 当前灵兽的聚魂瓶数据；wuhunStatsVersion 变化时重新读取
    val potionSummary: GivingPotionSummary? = remember(beast, wuhunStatsVersion) {
        // The summary is re-read only when the beast or the version counter changes, and it stays
        // null while there is no beast.
        beast?.let { GivingPotionService.getsee_PotionData(it.id) }
    }

    // The Box lets the soothe dialog and the breakthrough card draw on top of the scrolling
    // column, not inside it.
    Box(modifier = Modifier.fillMaxSize().background(InkColors.paper)) {
        // Scrolling is applied to the whole column, so the header scrolls away together with the
        // sections.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // ── 顶部导航 + Header ──
            TopBar(
                title = "灵兽",
                onBack = onBack,
                actions = {
                    // 帮助按钮在前、加号在后
                    com.bravalin.insaitjoyball.zhutian.ui.component.HelpButton(
                        key = com.bravalin.insaitjoyball.zhutian.ui.component.helpKeyFor("灵兽")
                    )
                    if (beast != null) {
                        // The plus action is added only when a beast exists, after the help
                        // button, so the order of the actions stays fixed.
                        Text("+", fontSize = 18.sp, color = InkColors.inkLight,
                            modifier = Modifier.clickable {
                                com.bravalin.insaitjoyball.zhutian.ui.screen.techniqueslist.climbInternal = route.techniques to 1
                            }.padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp))
                    }
                }
            )

            // This check decides between the binding prompt and the full detail layout; stats is
            // still passed to the prompt even though beast is null.
            if (beast == null) {
                // 无灵兽时引导签契
                beastUnboundImprint_Prompt(
                    stats,
                    onBeastMeet = { onBeastMeet_Own?.invoke() }
                )
            } else {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Sections render top to bottom in call order, so moving a call here moves
                    // that section on screen.
                    beastframe(beast)

                    // ── PVE / PVP 模式选择卡 ──
                    beastModeSwitchSection(beast, extendedData)

                    // ── 数据区 ──
                    beastStats(beast, stats, extendedData)

                    // ── 概述 ──
                    beastOutline_Overview(beast)

                    // ── 视频区 ──
                    beastworksEntrance(beast, onNavigateToBeastBattle)

                    // All actions for the bottom sheets arrive as callbacks; onSetActive writes
                    // the chosen id through updatePlayerState, and the screen shows the new beast
                    // only once that change comes back through the collected state.
                    BeastBottomSheets(
                        beastId = beast.id,
                        playerState = playerState,
                        extendedData = extendedData,
                        onSetActive = { id ->
                            PlayerState.updatePlayerState { ps ->
                                ps.copy(activeSpiritBeastId = id)
                            }
                        },
                        onSoothe = {
                            if (extendedData.soothedToday) {
                                // If the beast was already soothed today, only a toast is shown
                                // and the dialog flag stays false.
                                ToastUtil.showToast("今日已安抚，明天再来~")
                            } else {
                                showSoothDialog = true
                            }
                        },
                        onWorship = {
                            ToastUtil.showToast("供奉仪式举办中...")
                        },
                        onTaboo = { route.navigate(Route.Curse) },
                        onUpgradeQualification = {
                            route.navigate(Route.UpgradeQualification(beast.id))
                        },
                        onBattle = onNavigateToBeastBattle
                    )
                }
            }
        }

        // ── 安抚灵兽 Dialog ──
        if (showSoothDialog && beast != null) {
            // The dialog is composed only while the flag is set and a beast exists; on confirm,
            // executeRent runs with the chosen days before the dialog is closed.
            meritMethod(
                beast = beast,
                discipleHasActive = playerState?.activeDiscipleId != null,
                onDismiss = { showSoothDialog = false },
                onConfirm = { days ->
                    executeRent(playerState, beast, extendedData, days)
                    showSoothDialog = false
                }
            )
        }

        // 突破成功反馈卡片
        BeastBreakthrough_OverviewCard(
            data = breakthroughCategory,
            onNewSummary_Dismiss = {
                UmdepM.dismiss(breakthroughCategory).presence()
                breakthroughCategory = null
            }
        )
    }

    // 灵兽或版本号变化时，取第一个需要展示反馈的 category
    LaunchedEffect(beast, wuhunStatsVersion) {
        // 只在当前无正在显示反馈时检查
        if (breakthroughCategory == null) {
            // Categories are checked in values() order and the first one for which shouldShow
            // returns non-null is taken, or null if none qualify; because this only runs while no
            // card is showing, a visible card is never replaced.
            breakthroughCategory = titlepkCategory.values().firstOrNull { cat ->
                UmdepM.shouldShow(cat, playerId) != null
            }
        }
    }

    // 对战日志浏览弹窗
    threadreinstateDrivereinstateUIMrighttheme(
        isVisible = startBattleLogBrowser,
        onDismiss = { startBattleLogBrowser = false }
    )
}

// ═══════════════════════════════════════════════════════════════
// Extended Data
// ═══════════════════════════════════════════════════════════════
data class BeastExtendedData(
    val equipment: Map<EquipmentType, BeastEquipment> = emptyMap(),
    val soothedAt: Long = 0L,
    val worshippedAt: Long = 0L,
    val tabooDisciples: List<String> = listOf("左边zq"),
    val qualificationPoints: Int = 0,
    val careTaskEnabled: Boolean = true,
    val battleEnabled: Boolean = true,
    val enhancedPeakEnabled: Boolean = false,
    val order: String? = null,
    val opponent: String? = null,
    val presetConfig: String? = null,
    val decideTab: String = "操作、警戒、满血",
    val status: BeastStatus = BeastStatus.IDLE,
    val boost: Double = 0.0,
    val waitingNextRound: Boolean = false,
    val voteCount: Int = 0,
    val maxPeakLevel: Int = 1,
    val skillStrategy: BeastSkillStrategy = BeastSkillStrategy.BALANCE,
    val mood: BeastMood = BeastMood.NORMAL,

    // 战斗状态与资源
    val stamina: Int = 100,                    // 灵兽体力 0-100
    val battleStats: BattleStats = BattleStats(),
    val battleState: BattleState = BattleState.NORMAL,
    val inUltimateForm: Boolean = false
)

/**
 * Mood is one of the three values stored in BeastExtendedData, where NORMAL is the default.
 */
enum class BeastMood { HAPPY, NORMAL, DOWN }
/**
 * The label is the text shown for a strategy; BALANCE is the default in BeastExtendedData.
 */
enum class BeastSkillStrategy(val label: String) { ATTACK("攻击"), DEFENSE("防守"), BALANCE("平衡") }

// 亲密度等级对应的效果文本
private fun intimacyLevelEffect(level: IntimacyLevel): String = when (level) {
    // A when used as an expression with no else branch must cover every IntimacyLevel, so these
    // seven entries are the whole set. The multiplier in the text goes from 0.6 at STRIPPED up to
    // 1.3 at NIRVANA, and those two ends also carry extra rule text.
    IntimacyLevel.STRIPPED -> "战斗属性×0.6，对战时无法出战，不能结寿"
    IntimacyLevel.STRANGER -> "战斗属性×0.8"
    IntimacyLevel.NORMAL   -> "战斗属性×1.0"
    IntimacyLevel.TRUST    -> "战斗属性×1.1"
    IntimacyLevel.TWIN     -> "战斗属性×1.15"
    IntimacyLevel.FUSION   -> "战斗属性×1.2"
    IntimacyLevel.NIRVANA  -> "战斗属性×1.3，无碎魂危机"
}
