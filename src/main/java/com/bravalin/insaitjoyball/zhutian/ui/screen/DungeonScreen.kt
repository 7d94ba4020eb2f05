package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonPhase
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DungeonScreen(
    navController: NavController,
    viewModel: DungeonViewModel = viewModel()
) {
    // DungeonState() is shown until the LiveData first emits, so the initial phase comes from its
    // defaults.
    val state by viewModel.dungeonState.observeAsState(DungeonState())
    val mapNodes by viewModel.dungeonNodes.observeAsState(emptyList())
    val recipeMsg by viewModel.recipeDiscoveryMessage.observeAsState()
    // 次数用完时的提示弹窗（可观看广告补回次数）
    var limitDialogMessage by remember { mutableStateOf<String?>(null) }
    val adState = com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState()
    val toastState = com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState()
    // Scope tied to this composition; toast jobs launched in it are cancelled when the screen
    // leaves.
    val toastScope = rememberCoroutineScope()
    val context = LocalContext.current

    // message 为「次数已用完」时弹窗并提供补回按钮
    LaunchedEffect(state.message) {
        // Keyed on the message text, so the dialog opens only when the message changes. The same
        // limit message twice in a row does not reopen it once dismissed. Detection relies on the
        // message containing this exact Chinese phrase.
        if (state.message.contains("次数已用完")) limitDialogMessage = state.message
    }
    LaunchedEffect(recipeMsg) {
        // A null message means nothing is pending. Clearing it after the toast sets it back to
        // null, which restarts this effect and exits here, so each discovery is shown once.
        val msg = recipeMsg ?: return@LaunchedEffect
        toastState.show(msg, com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType.SUCCESS, toastScope)
        viewModel.clearRecipeDiscoveryMessage()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = "秘境") },
                    navigationIcon = {
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF1A1A2E))
                )
            }
        ) { paddingValues ->
        Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        when (state.phase) {
            // The selecting and map phases both pick a node through selectNode. Only the map phase
            // can return via exitMap.
            DungeonPhase.SELECTING -> DungeonSelectingPhase(
                nodes = mapNodes,
                onSelect = { viewModel.selectNode(it) },
                onOpenMap = { navController.navigate("map") }
            )
            DungeonPhase.MAP -> DungeonMapPhase(
                state = state,
                onSelectNode = { viewModel.selectNode(it) },
                onBack = { viewModel.exitMap() }
            )
            DungeonPhase.EVENT -> DungeonEventPhase(
                state = state,
                onChoose = { viewModel.chooseEvent(it) }
            )
            DungeonPhase.BATTLE -> DungeonBattlePhase(
                state = state,
                onAttack = { viewModel.attack() },
                onSkill = { viewModel.useSkill() },
                onEscape = { viewModel.escape() },
                onFinish = { viewModel.finishBattle() }
            )
            DungeonPhase.LOOTING -> DungeonLootPhase(
                state = state,
                onTake = { viewModel.takeLoot(it) },
                onLeave = { viewModel.leaveLoot() },
                onSkip = { viewModel.skipLoot() }
            )
            // Leaving only resets the dungeon state and stays on this screen. Done also calls
            // resetDungeon before popping, so the next entry starts fresh.
            DungeonPhase.SETTLED -> DungeonSettledPhase(
                state = state,
                onLeave = { viewModel.resetDungeonState() },
                onDone = { viewModel.resetDungeon(); navController.popBackStack() }
            )
        }
        }
        }

        // Drawn after the Scaffold inside the same Box, so it sits over the phase content instead
        // of taking layout space.
        limitDialogMessage?.let { msg ->
            InkDialog(
                title = "次数已用完",
                onDismiss = { limitDialogMessage = null },
                content = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(
                            text = msg,
                            color = InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            InkButton(
                                text = "知道了",
                                onClick = { limitDialogMessage = null },
                                variant = InkButtonVariant.GHOST,
                                modifier = Modifier.weight(1f)
                            )
                            InkButton(
                                text = "观仙缘·补回次数",
                                onClick = {
                                    showAdWithUi(context, toastState, toastScope, "秘境补回", {
                                        // The refill runs only inside the callback handed to
                                        // showAdWithUi, and the dialog closes only there.
                                        // Dismissing the ad flow some other way leaves the dialog
                                        // open.
                                        viewModel.refillDungeonByAd()
                                        limitDialogMessage = null
                                    }, adState)
                                },
                                variant = InkButtonVariant.PRIMARY,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            )
        }
        // Last child of the Box, so toasts draw above both the Scaffold and the limit dialog
        // content.
        InkToastHost(toastState)
    }
}
