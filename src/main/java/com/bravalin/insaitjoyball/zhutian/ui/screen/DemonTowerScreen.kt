package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

@Composable
fun DemonTowerScreen(
    navController: NavController,
    viewModel: DemonTowerViewModel = viewModel()
) {
    // Until each LiveData holds a value, these defaults are shown. For example, dailyChallenges
    // reads 10 and spiritStones reads 0 before loadData fills them.
    val currentFloor by viewModel.currentFloor.observeAsState(1)
    val highestFloor by viewModel.highestFloor.observeAsState(1)
    val dailyChallenges by viewModel.dailyChallenges.observeAsState(10)
    val totalClears by viewModel.totalClears.observeAsState(0)
    val playerRealm by viewModel.playerRealm.observeAsState(RealmType.LIAN_QI)
    val spiritStones by viewModel.spiritStones.observeAsState(0L)
    val message by viewModel.message.observeAsState()
    val inBattle by viewModel.inBattle.observeAsState(false)
    val battleInProgress by viewModel.battleInProgress.observeAsState(false)
    val battleEnded by viewModel.battleEnded.observeAsState(false)
    val battleVictory by viewModel.battleVictory.observeAsState(null)
    val showRewardDialog by viewModel.showRewardDialog.observeAsState(false)
    val showSweepDialog by viewModel.showSweepDialog.observeAsState(false)
    val showIdleIncomeDialog by viewModel.showIdleIncomeDialog.observeAsState(false)
    val lastReward by viewModel.lastReward.observeAsState()
    val sweepFloor by viewModel.sweepFloor.observeAsState(1)
    val unlockedFeatures by viewModel.unlockedFeatures.observeAsState(emptyList())
    val clearedFloors by viewModel.clearedFloors.observeAsState(emptySet())

    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The Unit key runs loadData once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadData()
    }

    // Clear a shown message after two seconds
    LaunchedEffect(message) {
        // Because the effect is keyed on message, a new message cancels the pending delay, so each
        // message gets the full two seconds.
        if (message != null) {
            kotlinx.coroutines.delay(2000)
            // Setting null changes the key and re-runs the effect, which then stops at the null
            // check above.
            viewModel.message.value = null
        }
    }

    // In the Column below, the scaffold insets are applied before verticalScroll so they stay
    // fixed. The 16.dp padding comes after it and scrolls with the content.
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

            DemonTowerStatusCard(
                currentFloor = currentFloor,
                highestFloor = highestFloor,
                dailyChallenges = dailyChallenges,
                totalClears = totalClears,
                stage = playerRealm,
                spiritStones = spiritStones,
                onIdleClick = remember(viewModel) { { viewModel.showIdleIncome() } }
            )

            DemonTowerFloorMap(
                currentFloor = currentFloor,
                highestFloor = highestFloor,
                clearedFloors = clearedFloors,
                viewModel = viewModel
            )

            // The action panel shows only while no battle is running or finished. An ended battle
            // keeps the battle content visible until battleEnded is reset.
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

            // The unlock panel is left out entirely while the list is empty.
            if (unlockedFeatures.isNotEmpty()) {
                DemonTowerUnlockPanel(unlockedFeatures)
            }

            DemonTowerNextUnlock(viewModel)
        }
    }

    // lastReward is a delegated property, which Kotlin cannot smart-cast, so the non-null check is
    // repeated with !! below.
    if (showRewardDialog && lastReward != null) {
        DemonTowerRewardDialog(
            reward = lastReward!!,
            onDismiss = remember(viewModel) { { viewModel.dismissReward() } }
        )
    }

    if (showSweepDialog) {
        DemonTowerSweepDialog(
            floor = sweepFloor,
            onConfirm = remember(viewModel) { { viewModel.confirmSweep() } },
            onDismiss = remember(viewModel) { { viewModel.dismissSweep() } }
        )
    }

    if (showIdleIncomeDialog) {
        DemonTowerIdleIncomeDialog(viewModel)
    }

    InkToastHost(toastState)
}

@Composable
fun DemonTowerHeader(navController: NavController) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = InkColors.ink)
        }

        Text(
            text = "斩魔塔",
            color = InkColors.ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
    }
}
