/*
 * Renders the demon tower mode as a Jetpack Compose screen driven by LiveData on
 * DemonTowerViewModel. Each composable here reads that state with observeAsState and turns taps
 * into view model calls such as startBattle, chooseSkill, showSweepConfirm or collectIdleIncome,
 * whose LiveData changes then recompose the UI. The root screen calls loadData on entry and shows
 * a status card and a ten-floor map. It swaps the challenge panel for the battle view while a
 * fight runs or its result is pending, and layers the reward, sweep and idle-income dialogs on top
 * from their own flags. The tower is capped at floor 500, and a current floor above 500 is treated
 * as fully cleared. Several buttons assign the view model's LiveData values directly, so those
 * fields must be mutable and written on the main thread.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Root of the screen. Each observeAsState default is what the UI shows until that LiveData first
 * holds a value, so a fresh screen briefly reads floor 1, ten attempts and zero stones. The
 * viewModel() default ties the view model to the nearest ViewModelStoreOwner, so it outlives
 * recompositions and configuration changes.
 */
@Composable
fun DemonTowerScreen(
    navController: NavController,
    viewModel: DemonTowerViewModel = viewModel()
) {
    // Current and highest floor both start at 1, so the floor map and challenge panel have a valid
    // floor to compute from before loadData posts real values.
    val currentFloor by viewModel.currentFloor.observeAsState(1)
    val highestFloor by viewModel.highestFloor.observeAsState(1)
    val dailyChallenges by viewModel.dailyChallenges.observeAsState(10)
    val totalClears by viewModel.totalClears.observeAsState(0)
    val playerRealm by viewModel.playerRealm.observeAsState(RealmType.LIAN_QI)
    val spiritStones by viewModel.spiritStones.observeAsState(0L)
    // There is no default here, so message stays null until the view model posts one; the clearing
    // effect below treats null as nothing to clear.
    val message by viewModel.message.observeAsState()
    val inBattle by viewModel.inBattle.observeAsState(false)
    val battleInProgress by viewModel.battleInProgress.observeAsState(false)
    val battleEnded by viewModel.battleEnded.observeAsState(false)
    // A null battleVictory means no result yet; the battle view treats only an explicit true as a
    // win.
    val battleVictory by viewModel.battleVictory.observeAsState(null)
    val showRewardDialog by viewModel.showRewardDialog.observeAsState(false)
    val showSweepDialog by viewModel.showSweepDialog.observeAsState(false)
    val showIdleIncomeDialog by viewModel.showIdleIncomeDialog.observeAsState(false)
    val lastReward by viewModel.lastReward.observeAsState()
    val sweepFloor by viewModel.sweepFloor.observeAsState(1)
    // The empty defaults keep the unlock panel hidden and every map node uncleared until data
    // arrives.
    val unlockedFeatures by viewModel.unlockedFeatures.observeAsState(emptyList())
    val clearedFloors by viewModel.clearedFloors.observeAsState(emptySet())

    // The ad helper, toast state, coroutine scope and context are created here and handed down to
    // the challenge panel, which needs all four to run the watch-an-ad refill flow and report its
    // outcome.
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The effect is keyed on Unit, so loadData runs once each time the screen enters composition,
    // not on every recomposition; leaving the screen and coming back calls it again.
    LaunchedEffect(Unit) {
        viewModel.loadData()
    }

    // Clear a shown message after two seconds
    LaunchedEffect(message) {
        // The effect is keyed on message, so a newer message cancels the pending delay and
        // restarts the two seconds. Setting the message back to null relaunches the effect, which
        // then does nothing.
        if (message != null) {
            kotlinx.coroutines.delay(2000)
            // Assigning value directly needs message to be a MutableLiveData written from the main
            // thread; the effect runs on the composition's dispatcher, which meets that
            // requirement.
            viewModel.message.value = null
        }
    }

    // Modifier order matters here. The Scaffold padding is applied before verticalScroll, so the
    // insets stay fixed, while the inner 16dp padding comes after it and scrolls with the cards.
    Scaffold(
        containerColor = InkColors.paper
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            DemonTowerHeader(navController)

            // Callbacks are wrapped in remember(viewModel) so the same lambda instance is passed
            // on each recomposition. The card can then be skipped when none of its values have
            // changed.
            DemonTowerStatusCard(
                currentFloor = currentFloor,
                highestFloor = highestFloor,
                dailyChallenges = dailyChallenges,
                totalClears = totalClears,
                playerRealm = playerRealm,
                spiritStones = spiritStones,
                onShowIdleIncome = remember(viewModel) { { viewModel.showIdleIncome() } }
            )

            // The map receives the view model itself because it asks for the realm, colour and
            // description of individual floors, and its node taps call showSweepConfirm.
            DemonTowerFloorMap(
                currentFloor = currentFloor,
                highestFloor = highestFloor,
                clearedFloors = clearedFloors,
                viewModel = viewModel
            )

            // Only these two flags choose the branch. The challenge panel appears when no battle
            // is running and no result is waiting; DemonTowerBattleContent draws both the running
            // fight and the finished result.
            if (!battleInProgress && !battleEnded) {
                DemonTowerActionPanel(
                    currentFloor = currentFloor,
                    highestFloor = highestFloor,
                    dailyChallenges = dailyChallenges,
                    viewModel = viewModel,
                    adState = adState,
                    toastState = toastState,
                    scope = scope,
                    context = context
                )
            } else {
                DemonTowerBattleContent(viewModel)
            }

            // The unlock list is hidden entirely while it is empty, so the panel never shows a
            // zero count.
            if (unlockedFeatures.isNotEmpty()) {
                DemonTowerUnlockPanel(unlockedFeatures)
            }

            // This card reads highestFloor and the next milestone itself, so it takes only the
            // view model.
            DemonTowerNextUnlock(viewModel)
        }
    }

    // The dialogs sit outside the scrolling Column, so they are not laid out as part of the page.
    // lastReward is a delegated property, which Kotlin cannot smart cast after the null check;
    // that is why the value just checked is read again with !!.
    if (showRewardDialog && lastReward != null) {
        DemonTowerRewardDialog(
            reward = lastReward!!,
            onDismiss = remember(viewModel) { { viewModel.dismissReward() } }
        )
    }

    // The floor shown comes from sweepFloor, which is observed separately from the visibility
    // flag. Confirm and dismiss both route back to the view model, which owns closing the dialog.
    if (showSweepDialog) {
        DemonTowerSweepDialog(
            floor = sweepFloor,
            onConfirm = remember(viewModel) { { viewModel.confirmSweep() } },
            onDismiss = remember(viewModel) { { viewModel.dismissSweep() } }
        )
    }

    // The idle-income dialog observes its own amounts, so only the visibility flag is read here.
    if (showIdleIncomeDialog) {
        DemonTowerIdleIncomeDialog(viewModel)
    }

    // Toasts raised through toastState are displayed by this host, including the one shown when an
    // ad refill is refused.
    InkToastHost(toastState)
}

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
    // The status card shows the realm badge, the current and highest floor and the remaining daily
    // attempts, then stones, total clears, a progress bar against the 500-floor cap and an
    // idle-income button. It holds no state; every value is a parameter passed in by the root
    // screen.
    InkCard {
        // 标题行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("【镇妖塔】", style = InkTextStyles.labelLarge, color = InkColors.ink)
            // The weighted spacer takes all the leftover width, pushing the realm badge to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))
            // Only the realm varies; the stage passed to the badge is always RealmStage.EARLY.
            RealmBadge(realm = playerRealm, stage = RealmStage.EARLY)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 三列统计
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Each of the three stat columns has weight 1f, so they split the row into equal
            // thirds whatever the width of their text.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("当前层", style = InkTextStyles.labelSmall, color = InkColors.inkLight)
                // A floor above 500 means the tower is finished. Floor 501 shows the cleared
                // label, while floor 500 still shows its number.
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
        // The bar measures highestFloor, not currentFloor, against a fixed maximum of 500. For
        // example, a highest floor of 250 reads 250 of 500.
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

// Tower floor map card: shows the current block of ten floors in two rows of five
// and marks the current, cleared, milestone and not yet reached ones.
@Composable
private fun DemonTowerFloorMap(currentFloor: Int, highestFloor: Int, clearedFloors: Set<Int>, viewModel: DemonTowerViewModel) {
    InkCard {
        Text("塔层地图", color = InkColors.ink, style = InkTextStyles.labelLarge)
        Spacer(Modifier.height(8.dp))
        // First floor of the block of ten that contains the current floor
        val rangeStart = maxOf(1, (currentFloor - 1) / 10 * 10 + 1)
        // Worked example: currentFloor 23 gives rangeStart (22 / 10) * 10 + 1 = 21 and rangeEnd
        // 30, and currentFloor 500 gives 491 to 500. After a full clear, currentFloor 501 gives
        // rangeStart 501, and minOf holds rangeEnd at 500.
        val rangeEnd = minOf(500, rangeStart + 9)
        // The realm and colour for the area label come from the current floor, while each node
        // below asks for the colour of its own floor.
        val floorRealm = viewModel.getFloorRealm(currentFloor)
        val floorRealmColor = viewModel.getFloorRealmColor(currentFloor)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("当前区域：", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            // The when is used as an expression over RealmType, so it must cover every constant.
            // HE_TI and DA_CHENG share the IMMORTAL badge quality.
            val floorQuality = when (floorRealm) {
                RealmType.LIAN_QI -> Quality.COMMON
                RealmType.ZHU_JI -> Quality.SPIRIT
                RealmType.JIN_DAN -> Quality.MYSTIC
                RealmType.YUAN_YING -> Quality.TRUE
                RealmType.HUA_SHEN -> Quality.EARTH
                RealmType.LIAN_XU -> Quality.HEAVEN
                RealmType.HE_TI -> Quality.IMMORTAL
                RealmType.DA_CHENG -> Quality.IMMORTAL
                RealmType.DU_JIE -> Quality.DIVINE
            }
            InkBadge("${floorRealm.label}区", floorQuality)
        }
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            // The nodes form two rows of five, with floor = rangeStart + row * 5 + col. With
            // rangeStart 21, the second row's third node (row 1, col 2) is floor 28.
            for (row in 0..1) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                    for (col in 0..4) {
                        val floor = rangeStart + row * 5 + col
                        // Nodes past 500 are skipped, so a fully cleared tower with rangeStart 501
                        // leaves both rows empty.
                        if (floor <= 500) {
                            val isCleared = floor in clearedFloors
                            val isCurrent = floor == currentFloor
                            // Blocks start at a floor ending in 1, so the only multiple of ten in
                            // a block is always the last node of the second row, for example floor
                            // 30 in block 21 to 30.
                            val isMilestone = floor % 10 == 0
                            // Floors beyond the highest one reached count as not yet reached.
                            // isMilestone and isAhead are passed to FloorNode as isBoss and
                            // isLocked.
                            val isAhead = floor > highestFloor
                            val floorColor = viewModel.getFloorRealmColor(floor)
                            // Only cleared floors other than the current one can be swept
                            val onClick = remember(isCleared, isCurrent, viewModel, floor) {
                                { if (isCleared && !isCurrent) viewModel.showSweepConfirm(floor) }
                            }
                            // FloorNode applies the same cleared-and-not-current test before
                            // attaching clickable, so nodes that cannot be swept get neither the
                            // tap nor its ripple.
                            FloorNode(floor, isCleared, isCurrent, isMilestone, isAhead, floorColor, onClick)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The description is always for the current floor, not for any node the player taps.
            Text(viewModel.getFloorDescription(currentFloor), color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
}

// Draws a single floor node of the demon tower: a small rounded box whose
// border, fill and label depend on the floor's state.
@Composable
private fun FloorNode(
    floor: Int,
    isCleared: Boolean,
    isCurrent: Boolean,
    isBoss: Boolean,
    isLocked: Boolean,
    accent: Color,
    onClick: () -> Unit
) {
    // The first match wins: current beats cleared, cleared beats boss, and boss beats locked. A
    // cleared floor 30 that is not current is earth, an uncleared floor 30 uses the accent at 60%
    // alpha, and locked and plain floors both end up paperDark.
    val bg = when {
        isCurrent -> InkColors.cinnabar
        isCleared -> if (isBoss) InkColors.earth else InkColors.jade
        isBoss -> accent.copy(alpha = 0.6f)
        isLocked -> InkColors.paperDark
        else -> InkColors.paperDark
    }
    // Text colour checks locked before cleared and boss, unlike the background. As a result, a
    // locked milestone floor gets faint text over its tinted accent fill.
    val fg = when {
        isCurrent -> InkColors.paper
        isLocked -> InkColors.inkFaint
        isCleared -> InkColors.paper
        isBoss -> InkColors.paper
        else -> InkColors.ink
    }
    // Only the current floor and milestone floors get a coloured border, and the width below gives
    // exactly those two a 2dp stroke instead of 1dp. When a floor is both, the current-floor
    // colour wins.
    val border = when {
        isCurrent -> InkColors.cinnabar
        isBoss -> accent
        else -> InkColors.inkFaint
    }

    // Modifier order sets the look. Clip before background keeps the fill inside the rounded
    // corners, and the border is drawn over it with the same shape. Clickable comes before
    // padding, so the whole 56dp square is the touch target.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(bg)
            .border(width = if (isCurrent || isBoss) 2.dp else 1.dp, color = border, shape = RoundedCornerShape(4.dp))
            .then(if (isCleared && !isCurrent) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(4.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // Milestone numbers are drawn at 14sp instead of 12sp so they stand out.
            Text(
                text = "$floor",
                color = fg,
                style = InkTextStyles.labelLarge.copy(fontSize = if (isBoss) 14.sp else 12.sp)
            )
            // Milestone nodes add a second label line under the number, drawn in the text colour
            // at 80% alpha.
            if (isBoss) {
                Text(
                    text = "首领",
                    color = fg.copy(alpha = 0.8f),
                    style = InkTextStyles.bodySmall.copy(fontSize = 12.sp)
                )
            }
        }
    }
}

// Victory panel: reads the current floor and the remaining daily challenges, then draws the
// congratulation text, the next-floor hint and the continue and back buttons.
@Composable
private fun DemonTowerVictoryPanel(
    viewModel: DemonTowerViewModel
) {
    // This panel observes the view model directly rather than taking parameters, using the same
    // defaults as the root screen: floor 1 and ten attempts.
    val currentFloor by viewModel.currentFloor.observeAsState(1)
    val dailyChallenges by viewModel.dailyChallenges.observeAsState(10)
    
    InkCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "通关成功！",
                style = InkTextStyles.titleMedium,
                color = InkColors.jade
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // The floor shown is whatever currentFloor holds at this moment. It reads as the next
            // floor only once the view model has advanced it after the win.
            Text(
                text = "即将进入第${currentFloor}层",
                style = InkTextStyles.bodyMedium,
                color = InkColors.ink
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Continuing needs a challenge left today and stops after floor 500
                InkButton(
                    text = "继续挑战",
                    variant = InkButtonVariant.PRIMARY,
                    enabled = dailyChallenges > 0 && currentFloor <= 500,
                    onClick = { viewModel.startBattle() },
                    modifier = Modifier.weight(1f)
                )
                
                // Return writes both flags straight into the view model's LiveData, leaving battle
                // mode and clearing the finished-battle state in one tap.
                InkButton(
                    text = "返回",
                    variant = InkButtonVariant.GHOST,
                    onClick = {
                        viewModel.inBattle.value = false
                        viewModel.battleEnded.value = false
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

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
    // The challenge panel is shown only outside a battle. It uses the ad state, toast state, scope
    // and context only for the ad refill button.
    InkCard {
        Text("挑战操作", style = InkTextStyles.labelLarge, color = InkColors.ink)
        Spacer(Modifier.height(8.dp))

        // A current floor above 500 means every floor is cleared, so the completion text replaces
        // the enemy preview and challenge button. The quick-action row below still appears.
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
            // generateEnemy runs during composition and its result is not remembered, so it is
            // called again on every recomposition of this panel. The preview stays stable only if
            // the view model returns the same enemy for the same floor.
            val enemy = viewModel.generateEnemy(currentFloor)

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "第${currentFloor}层",
                    style = InkTextStyles.labelLarge,
                    color = InkColors.cinnabar
                )
                Spacer(Modifier.width(8.dp))
                // Boss floors show the guardian badge; other floors show the enemy's realm label
                // at common quality.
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
                // Displayed power is attack + defense + hp / 10. For attack 120, defense 80 and hp
                // 1500 that is 120 + 80 + 150 = 350. The figure is only displayed and is not
                // compared with anything here.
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

            // This state is observed inside the else branch, so the skills subscription exists
            // only while the tower is not cleared. It is dropped when this branch leaves
            // composition.
            val playerSkills by viewModel.playerSkills.observeAsState(emptyList())
            // The whole equipped-skill section, divider included, is left out when no skills are
            // equipped.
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
                    // Each skill row is tinted by its element, and the else branch catches any
                    // element type not listed. The battle view repeats this same mapping, so a new
                    // element must be added to both for it to look the same in both places.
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
                            // A skill with no mana cost shows no cost text at all.
                            if (skill.manaCost > 0) {
                                Text("法力${skill.manaCost}", style = InkTextStyles.bodySmall, color = InkColors.inkFaint)
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // With zero attempts the button stays visible but is disabled, and its label changes
            // to say the day's attempts are used up.
            InkButton(
                text = if (dailyChallenges > 0) "挑战第${currentFloor}层" else "今日次数已用完",
                onClick = { viewModel.startBattle() },
                variant = InkButtonVariant.PRIMARY,
                enabled = dailyChallenges > 0
            )

            // 观广告补回镇妖塔次数
            if (dailyChallenges <= 0 && viewModel.getDemonTowerAdRemaining() > 0) {
                // This button appears only when attempts are exhausted and the view model still
                // reports ad refills remaining for today.
                Spacer(Modifier.height(6.dp))
                InkButton(
                    text = "观仙缘·补回镇妖塔次数",
                    variant = InkButtonVariant.GHOST,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        showAdWithUi(context, toastState, scope, "镇妖塔补回", {
                            // This lambda is the ad's completion callback. If refillDemonTowerByAd
                            // returns false, no attempt was restored, and the refusal toast is
                            // launched in the screen's coroutine scope.
                            if (!viewModel.refillDemonTowerByAd()) {
                                scope.launch { toastState.show("今日仙缘已尽，改日再回") }
                            }
                        }, adState)
                    }
                )
            }
        }

        // The quick-action row sits outside the cleared/not-cleared branch, so it shows in both
        // cases.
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
            // This button targets the floor just below the current one, clamped to at least 1.
            // Current floor 23 sweeps 22; current floor 1 gives 1, which fails the less-than
            // check, so nothing happens. The button is enabled only once highestFloor exceeds 1
            // and an attempt remains.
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
            // This collects idle income at once, without opening the idle-income dialog that the
            // status card button shows.
            InkButton(
                text = "领取挂机",
                variant = InkButtonVariant.GHOST,
                onClick = { viewModel.collectIdleIncome() },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

// Card showing the next floor milestone and the progress of the highest floor towards it.
@Composable
private fun DemonTowerNextUnlock(viewModel: DemonTowerViewModel) {
    // highestFloor is observed so the progress bar follows the highest floor as it rises.
    val highestFloor by viewModel.highestFloor.observeAsState(1)

    // When getNextUnlockFloor returns null, no card is drawn at all.
    viewModel.getNextUnlockFloor()?.let { nextFloor ->
        InkCard {
            // The milestone is looked up by floor in unlockMilestones; if none matches, the card
            // is drawn with no content.
            val nextMilestone = viewModel.unlockMilestones.find { it.floor == nextFloor }
            if (nextMilestone != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("下一解锁", color = InkColors.ink, style = InkTextStyles.labelLarge)
                    Spacer(modifier = Modifier.weight(1f))
                    InkBadge("第${nextFloor}层", Quality.MYSTIC)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(nextMilestone.featureName, color = InkColors.earth, style = InkTextStyles.bodyMedium)
                Text(nextMilestone.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                Spacer(modifier = Modifier.height(6.dp))
                val floorProgress = (highestFloor.toFloat() / nextFloor).coerceIn(0f, 1f)
                // Progress runs from 0 up to the milestone floor itself. With a highest floor of
                // 35 and a next milestone at 50, the bar reads 35 of 50.
                InkStatusBar("进度", highestFloor, nextFloor, InkColors.earth)
            }
        }
    }
}

/**
 * Reward popup shown after a battle. Both the confirm button and dismissal call onDismiss, so
 * every way of closing it goes through viewModel.dismissReward.
 */
@Composable
private fun DemonTowerRewardDialog(
    reward: DemonTowerReward,
    onDismiss: () -> Unit,
) {
    // The title is chosen by the reward's own isFirstClear flag: the first-clear title when set,
    // otherwise the plain clear title.
    InkDialog(
        title = if (reward.isFirstClear) "首通奖励！" else "通关奖励",
        onDismiss = onDismiss,
        onConfirm = onDismiss,
        confirmText = "收下",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // 灵石 + 修为（核心奖励）
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("灵石", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.width(8.dp))
                // Stones and cultivation are always listed, even when their amount is zero.
                Text("+${reward.spiritStones}", color = InkColors.earth, style = InkTextStyles.labelLarge)
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("修为", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.width(8.dp))
                Text("+${reward.cultivationExp}", color = InkColors.purple, style = InkTextStyles.labelLarge)
            }

            // 掉落材料
            if (reward.materials.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                InkDivider()
                Spacer(Modifier.height(4.dp))
                Text("获得材料", color = InkColors.ink, style = InkTextStyles.labelSmall)
                Spacer(Modifier.height(4.dp))
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Duplicate material names are merged by counting. Materials A, A, B become
                    // one row reading A×2 and one row reading B.
                    reward.materials.groupingBy { it }.eachCount().forEach { (name, count) ->
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(6.dp).clip(RoundedCornerShape(3.dp)).background(InkColors.azure))
                            Spacer(Modifier.width(6.dp))
                            Text(
                                if (count > 1) "$name×$count" else name,
                                color = InkColors.ink,
                                style = InkTextStyles.bodySmall,
                            )
                        }
                    }
                }
            }

            // 特殊奖励
            reward.milestoneReward?.let { milestone ->
                Spacer(Modifier.height(4.dp))
                // The special-reward section appears only when milestoneReward is non-null, and it
                // shows that string exactly as given.
                InkDivider()
                Spacer(Modifier.height(4.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(InkColors.earth))
                    Spacer(Modifier.width(8.dp))
                    Text(milestone, color = InkColors.earth, style = InkTextStyles.labelLarge)
                }
            }
        }
    }
}

// Confirmation dialog that asks before sweeping the demon tower from floor 1 up to the given floor.
@Composable
private fun DemonTowerSweepDialog(floor: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // A plain confirmation dialog: it takes the floor as a value and leaves the sweep itself to
    // onConfirm, which the root wires to confirmSweep.
    InkDialog(
        title = "扫荡确认",
        onDismiss = onDismiss,
        confirmText = "确认扫荡",
        onConfirm = onConfirm,
    ) {
        Column {
            // The text names the range from floor 1 up to the given floor.
            Text("确认扫荡第1层至第${floor}层？", style = InkTextStyles.bodyMedium, color = InkColors.ink)
            Spacer(Modifier.height(8.dp))
            // The note says a sweep costs one attempt. The panel's sweep button matches this: it
            // is disabled when no attempts remain.
            Text("扫荡将消耗1次挑战次数，获得该层奖励", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
        }
    }
}

// Idle-income dialog: observes the idle earnings from the view model and
// shows them with a claim button that collects and then dismisses.
@Composable
private fun DemonTowerIdleIncomeDialog(model: DemonTowerViewModel) {
    // Zero amounts and floor 1 are shown until the view model posts its computed values.
    val idleSpirit by model.idleSpiritStones.observeAsState(0L)
    val idleCultivation by model.idleCultivationExp.observeAsState(0L)
    val idleHours by model.idleHours.observeAsState(0f)
    val maxFloor by model.highestFloor.observeAsState(1)

    // Confirming collects first and then dismisses, in that order; plain dismissal closes the
    // dialog without collecting.
    InkDialog(
        title = "挂机收益",
        onDismiss = remember(model) { { model.dismissIdleIncome() } },
        confirmText = "领取",
        onConfirm = remember(model) { { model.collectIdleIncome(); model.dismissIdleIncome() } }
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("根据当前最高层（${maxFloor}层）计算挂机收益",
                color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("离线时长", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.weight(1f))
                // Hours are formatted with one decimal, so 2.46 shows as 2.5. String.format uses
                // the default locale, which may print a comma as the decimal separator.
                Text("%.1f小时".format(idleHours), color = InkColors.ink, style = InkTextStyles.labelLarge)
            }
            InkDivider()
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("灵石收益", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.weight(1f))
                Text("+${idleSpirit}", color = InkColors.earth, style = InkTextStyles.labelLarge)
            }
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("修为收益", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.weight(1f))
                Text("+${idleCultivation}", color = InkColors.purple, style = InkTextStyles.labelLarge)
            }
            Spacer(Modifier.height(4.dp))
            // The hourly rates shown are computed here from maxFloor, not read from the view
            // model. Floor 120 gives 240 stones and 600 cultivation. Floor 300 reaches the
            // 500-stone cap with 1500 cultivation, and from floor 400 upward cultivation stays at
            // its 2000 cap.
            Text("每小时收益：灵石+${(maxFloor * 2).coerceAtMost(500)}，修为+${(maxFloor * 5).coerceAtMost(2000)}",
                color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
        }
    }
}

// Small helpers that read the current value of Compose state holders for the screen, battle,
// victory, defeat, unlock and idle-income views.

private fun demonTowerScreenState0(towerFloor: State<Int>): Int =
    towerFloor.value

/**
 * Each helper returns State.value at the moment it is called. When the call happens during
 * composition, that read also subscribes the calling scope to later changes of the state.
 */
private fun demonTowerScreenState1(currentToday: State<Int>): Int =
    currentToday.value

private fun demonTowerScreenState2(dailyLimit: State<Int>): Int =
    dailyLimit.value

/**
 * The nullable variants pass a null value straight through, with no default substituted.
 */
private fun demonTowerScreenState3(root: State<Int?>): Int? =
    root.value

private fun demonTowerScreenState4(realm: State<RealmType>): RealmType =
    realm.value

private fun demonTowerScreenState5(energy: State<Long>): Long =
    energy.value

private fun demonTowerScreenState6(weapon: State<String?>): String? =
    weapon.value

private fun demonTowerScreenState7(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState8(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState9(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState10(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState11(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState12(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState13(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState14(towerReward: State<DemonTowerReward?>): DemonTowerReward? =
    towerReward.value

private fun demonTowerScreenState15(towerRewardEnergyBefore: State<Int>): Int =
    towerRewardEnergyBefore.value

private fun demonTowerScreenState16(displayedModuleUnlocks: State<List<DemonTowerUnlock>>): List<DemonTowerUnlock> =
    displayedModuleUnlocks.value

private fun demonTowerScreenState17(displayedFragmentUnlocks: State<Set<Int>>): Set<Int> =
    displayedFragmentUnlocks.value

/**
 * The battle, victory, defeat, next-unlock and idle-income helpers follow the same pattern and
 * differ only in the value type of the State they read.
 */
private fun battleContentState36(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState37(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState38(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState39(state: State<List<String>>): List<String> =
    state.value

private fun battleContentState40(state: State<DemonTowerEnemy>): DemonTowerEnemy =
    state.value

private fun battleContentState41(state: State<Int>): Int =
    state.value

private fun battleContentState42(state: State<Int>): Int =
    state.value

private fun battleContentState43(state: State<Int>): Int =
    state.value

private fun battleContentState44(state: State<Int>): Int =
    state.value

private fun battleContentState45(state: State<Int>): Int =
    state.value

private fun battleContentState46(state: State<Int>): Int =
    state.value

private fun battleContentState47(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState48(state: State<List<Skill>>): List<Skill> =
    state.value

private fun battleContentState49(state: State<Map<String, Int>>): Map<String, Int> =
    state.value

private fun battleContentState50(state: State<Int>): Int =
    state.value

private fun battleContentState51(state: State<Int>): Int =
    state.value

private fun battleContentState52(state: State<Int>): Int =
    state.value

private fun victoryPanelState61(state: State<Int>): Int =
    state.value

private fun victoryPanelState62(state: State<Int>): Int =
    state.value

private fun defeatPanelState64(state: State<Int>): Int =
    state.value

private fun defeatPanelState65(state: State<Int>): Int =
    state.value

private fun nextUnlockState69(state: State<Int>): Int =
    state.value

/**
 * The idle-income helpers cover Long, Float and Int states, matching the amount, hours and floor
 * types used by the idle dialog.
 */
private fun idleIncomeState73(ticksShaToday: State<Long>): Long =
    ticksShaToday.value

private fun idleIncomeState74(ticksShaMax: State<Long>): Long =
    ticksShaMax.value

private fun idleIncomeState75(progress: State<Float>): Float =
    progress.value

private fun idleIncomeState76(displayMin: State<Int>): Int =
    displayMin.value

// Draws the battle view of the demon tower: enemy status, skill choice, battle log and the
// result buttons, driven by the view model's live data.
@Composable
private fun DemonTowerBattleContent(
    model: DemonTowerViewModel
) {
    // Maximums default to 1 while current values default to 0, so before the first emission each
    // bar reads 0 of 1 rather than having a zero maximum.
    val inProgress by model.battleInProgress.observeAsState(initial = false)
    val ended by model.battleEnded.observeAsState(initial = false)
    val victory by model.battleVictory.observeAsState(initial = null)
    val logs by model.battleLogs.observeAsState(initial = emptyList())
    // currentEnemy has no default and stays null until the view model sets an enemy.
    val enemy by model.currentEnemy.observeAsState()
    val pHp by model.playerHp.observeAsState(initial = 0)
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

    // The delegated enemy value is copied into a plain local so the null checks below can smart
    // cast it; Kotlin does not smart cast delegated properties.
    val currentEnemy = enemy

    // 战斗中
    if (inProgress == true && ended != true) {
        // 敌人信息
        if (currentEnemy != null) {
            // The enemy and health card for the running fight is drawn only while an enemy is set.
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
                    
                    Spacer(modifier = Modifier.weight(1f))
                    
                    // round defaults to 0, so the label shows round 0 until the view model posts a
                    // round number.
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
                        // On the player's side, both health and mana bars are shown during the
                        // fight; the enemy's side shows health only.
                        InkStatusBar(label = "气血", current = pHp, max = pMaxHp, filledColor = InkColors.jade)
                        Spacer(modifier = Modifier.height(2.dp))
                        InkStatusBar(label = "法力", current = pMp, max = pMaxMp, filledColor = InkColors.azure)
                    }

                    // The middle column has a fixed 60dp width, and the two sides share the
                    // remaining width equally through their weights.
                    Column(modifier = Modifier.width(60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "对阵", style = InkTextStyles.titleMedium, color = InkColors.cinnabar)
                    }

                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Names longer than six characters are cut to their first six under the
                        // bar, while the header above shows the full name.
                        Text(text = currentEnemy.name.take(6), style = InkTextStyles.labelMedium, color = InkColors.cinnabar)
                        Spacer(modifier = Modifier.height(4.dp))
                        InkStatusBar(label = "气血", current = eHp, max = eMaxHp, filledColor = InkColors.cinnabar)
                    }
                }
            }
        }

        // 技能选择
        if (waitingForPlayer == true) {
            // The skill list and the attack, pill and flee buttons appear only while
            // waitingForPlayer is true. While it is false, the player has no actions on screen.
            InkCard {
                Text(text = "选择技能", style = InkTextStyles.labelLarge, color = InkColors.ink)
                Spacer(modifier = Modifier.height(8.dp))

                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (skill in skills) {
                        val currentMp = pMp
                        val cd = cooldowns[skill.id] ?: 0
                        // A skill missing from the cooldown map counts as cooldown 0. A skill is
                        // usable only with no cooldown and enough mana; for example, 30 mana
                        // against a cost of 40 leaves it greyed out.
                        val available = cd <= 0 && currentMp >= skill.manaCost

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

                        // Usable skills get a light element tint and border; unusable ones fall
                        // back to the paper and faint colours.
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
                                        // Only usable rows get a click handler, so chooseSkill is
                                        // never called from here for a skill on cooldown or
                                        // costing more than the current mana.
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
                            // An active cooldown replaces the mana cost text. A free skill that is
                            // off cooldown shows neither.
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
                    // These three buttons are always enabled while the player is being asked to
                    // act; any limit on pills or fleeing is left to the view model.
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
            // The list state is remembered inside this conditional, so it is discarded and created
            // again if the log becomes empty and later fills.
            val listState = rememberLazyListState()
            val logSize = logs.size
            // The effect is keyed on the log size, so each appended line scrolls the list to its
            // last item. Replacing the log with a list of the same length does not trigger the
            // scroll again.
            LaunchedEffect(logSize) {
                if (logs.isNotEmpty()) {
                    listState.animateScrollToItem(logs.size - 1)
                }
            }
            InkCard {
                Text(text = "战斗日志", style = InkTextStyles.titleSmall, color = InkColors.ink)
                Spacer(modifier = Modifier.height(6.dp))
                // The fixed 150dp height is needed because this LazyColumn sits inside a
                // verticalScroll parent. Compose rejects a lazy list measured with unbounded
                // height in its own scroll direction.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Items are keyed by their position, which suits a log that only grows at its
                    // end.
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
        // The result view needs both ended and a non-null enemy; if ended is true but no enemy is
        // set, nothing is drawn in this block.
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
                    // The result card shows only the player's health, without the mana bar that
                    // appears during the fight.
                    InkStatusBar(label = "气血", current = pHp, max = pMaxHp, filledColor = InkColors.jade)
                }
                Column(modifier = Modifier.width(60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "对阵", style = InkTextStyles.titleMedium, color = InkColors.cinnabar)
                }
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = currentEnemy.name.take(6), style = InkTextStyles.labelMedium, color = InkColors.cinnabar)
                    Spacer(modifier = Modifier.height(4.dp))
                    InkStatusBar(label = "气血", current = eHp, max = eMaxHp, filledColor = InkColors.cinnabar)
                    // In the result card, the boss badge appears both beside the enemy's name and
                    // under its health bar.
                    if (currentEnemy.isBoss) {
                        Spacer(modifier = Modifier.height(4.dp))
                        InkBadge(text = "守关大妖", quality = Quality.EARTH)
                    }
                }
            }
        }

        // 战斗结果
        val isVictory = victory == true

        // The test victory == true treats both false and null as a defeat, so a missing result
        // shows the failure text.
        InkCard {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = if (isVictory) "通关成功！" else "挑战失败",
                    style = InkTextStyles.titleMedium,
                    color = if (isVictory) InkColors.jade else InkColors.cinnabar
                )

                Spacer(modifier = Modifier.height(4.dp))

                // On a win, the floor is presented as the next floor to enter; on a defeat, as the
                // floor that was lost.
                if (isVictory) {
                    Text(text = "即将进入第" + floor.toString() + "层", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
                } else {
                    Text(text = "第" + floor.toString() + "层守关妖魔实力强劲，需提升战力再战", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
                }
            }
        }

        // 战斗日志
        if (logs.isNotEmpty()) {
            // This list state belongs to the result branch and is separate from the running-battle
            // log. The log therefore starts at the top here, and the effect then scrolls it to the
            // last line.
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
            // The button is disabled once attempts are gone, or after a win that leaves
            // currentFloor above 500 (for example 501). After a defeat it stays enabled as long as
            // an attempt remains.
            InkButton(
                text = if (isVictory) "继续挑战" else "再次挑战",
                onClick = { model.startBattle() },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.PRIMARY,
                enabled = !(dailyChallenges <= 0 || (isVictory && floor > 500))
            )
            // Return clears only battleEnded and battleVictory; the root returns to the challenge
            // panel once battleInProgress is also false.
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

// Defeat panel: shows the failed floor and offers retry and return buttons.
@Composable
private fun DemonTowerDefeatPanel(viewModel: DemonTowerViewModel) {
    // Like the victory panel, this panel observes the view model directly, with defaults of floor
    // 1 and ten attempts.
    val floor by viewModel.currentFloor.observeAsState(1)
    val dailyChallenges by viewModel.dailyChallenges.observeAsState(10)
    InkCard {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("挑战失败", color = InkColors.cinnabar, style = InkTextStyles.titleMedium)
            Spacer(modifier = Modifier.height(8.dp))
            Text("第${floor}层守关妖魔实力强劲，需提升战力再战", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Retry is only possible while daily challenges remain
                InkButton(
                    text = "再次挑战", onClick = { viewModel.startBattle() }, modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.PRIMARY, enabled = dailyChallenges > 0
                )
                // Return clears inBattle and battleEnded in one tap, the same as the victory
                // panel's return button.
                InkButton(
                    text = "返回", onClick = { viewModel.inBattle.value = false; viewModel.battleEnded.value = false },
                    modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST
                )
            }
        }
    }
}

/**
 * Lists the unlocks passed in, in the order given; the root calls it only with a non-empty list.
 * The header badge counts the entries, so three unlocks show a count of 3.
 */
@Composable
private fun DemonTowerUnlockPanel(unlockedFeatures: List<DemonTowerUnlock>) {
    // Header row with a count badge, then one row per unlock: a small jade
    // dot on the left, followed by "floor·feature" and its description.
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("已解锁功能", color = InkColors.ink, style = InkTextStyles.labelLarge)
            Spacer(Modifier.weight(1f))
            InkBadge(
                text = "${unlockedFeatures.size}项",
                quality = Quality.SPIRIT
            )
        }
        Spacer(Modifier.height(8.dp))
        unlockedFeatures.forEach { unlock ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Padding is applied before clip and background, so of the 8dp square only the 8dp
                // by 4dp area below the 4dp top inset is painted. The result is a small rounded
                // bar level with the first text line.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .padding(top = 4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(InkColors.jade)
                )
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Each line shows the floor, the 层 marker and a middle dot, then the feature
                    // name; floor 50, for example, starts with 50层·.
                    Text(
                        "${unlock.floor}层·${unlock.featureName}",
                        color = InkColors.ink,
                        style = InkTextStyles.labelSmall
                    )
                    Text(
                        unlock.description,
                        color = InkColors.inkLight,
                        style = InkTextStyles.bodySmall
                    )
                }
            }
        }
    }
}

// Header row of the demon tower screen: a back button,
// a centred title and a trailing spacer.

@Composable
private fun DemonTowerHeader(controller: NavController) {
    // The fully qualified Row is the same foundation Row imported above.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Back only pops the navigation back stack; no view model state is changed on leaving.
        InkButton(text = "返回", onClick = { controller.popBackStack() }, variant = InkButtonVariant.GHOST)
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = "镇妖塔",
            style = InkTextStyles.titleMedium,
            color = InkColors.ink,
        )
        Spacer(modifier = Modifier.weight(1f))
        // The two weighted spacers split the free space equally, so the title sits midway between
        // the back button and this fixed 60dp spacer. It is exactly centred on screen only when
        // the button is also 60dp wide.
        Spacer(modifier = Modifier.width(60.dp))
    }
}
