package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.launch

// Highest level whose minimum intimacy is reached
private fun getIntimacyLevel(intimacy: Int): IntimacyLevel = when {
    // Thresholds are checked from highest to lowest. Reordering would stop at a lower level that
    // is also reached.
    intimacy >= IntimacyLevel.BOND.minIntimacy -> IntimacyLevel.BOND
    intimacy >= IntimacyLevel.TRUST.minIntimacy -> IntimacyLevel.TRUST
    intimacy >= IntimacyLevel.CLOSE.minIntimacy -> IntimacyLevel.CLOSE
    intimacy >= IntimacyLevel.FAMILIAR.minIntimacy -> IntimacyLevel.FAMILIAR
    else -> IntimacyLevel.STRANGER
}

@Composable
fun SpiritBeastScreen(
    navController: NavController,
    viewModel: SpiritBeastViewModel = viewModel()
) {
    val capturedBeasts by viewModel.capturedBeasts.observeAsState(emptyList())
    val discoveredSpecies by viewModel.discoveredSpecies.observeAsState(emptySet())
    val message by viewModel.message.observeAsState()
    // LIAN_QI is shown until the LiveData emits a realm.
    val playerRealm by viewModel.playerRealm.observeAsState(RealmType.LIAN_QI)
    val extendedDataMap by viewModel.extendedDataMap.observeAsState(emptyMap())
    // Index into tabs. The when below must follow the same order.
    var selectedTab by remember { mutableStateOf(0) }
    val tabs = listOf("我的灵兽", "灵兽互动", "战斗设置", "灵兽图鉴", "灵兽繁殖")
    var selectedBeast by remember { mutableStateOf<SpiritBeast?>(null) }
    var showRelease by remember { mutableStateOf(false) }
    var showBreakthrough by remember { mutableStateOf(false) }
    var showEvolve by remember { mutableStateOf(false) }
    var showEquip by remember { mutableStateOf(false) }
    var showSkillLearn by remember { mutableStateOf(false) }
    var showBattlePreview by remember { mutableStateOf(false) }
    var selectedSpecies by remember { mutableStateOf<SpiritBeastSpecies?>(null) }
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    Scaffold(containerColor = InkColors.paper) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(InkColors.paper).padding(padding)
        ) {
            InkTopBar(
                title = "灵兽",
                onBack = { navController.popBackStack() },
                rightAction = {
                    Text(
                        "离线处理",
                        color = InkColors.water,
                        style = InkTextStyles.labelSmall,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .clickable {
                                // showOfflineConfirm is launched in the composition scope, so it
                                // is cancelled if the screen leaves composition.
                                coroutineScope.launch {
                                    adHelperState.showOfflineConfirm()
                                }
                            }
                    )
                }
            )
            InkTabRow(tabs = tabs, selectedIndex = selectedTab, onTabSelected = { selectedTab = it })

            message?.let {
                InkMessageCard(message = it, backgroundColor = InkColors.water.copy(alpha = 0.8f))
            }

            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (selectedTab) {
                    0 -> MyBeastsTab(
                        capturedBeasts = capturedBeasts,
                        extendedDataMap = extendedDataMap,
                        viewModel = viewModel,
                        onBeastClick = { selectedBeast = it },
                        onBreakthrough = { selectedBeast = it; showBreakthrough = true },
                        onEvolve = { selectedBeast = it; showEvolve = true },
                        onEquip = { selectedBeast = it; showEquip = true },
                        onSkillLearn = { selectedBeast = it; showSkillLearn = true },
                        onBattlePreview = { selectedBeast = it; showBattlePreview = true }
                    )
                    1 -> BeastInteractionTab(capturedBeasts, viewModel)
                    2 -> BattleSettingsTab(capturedBeasts, viewModel)
                    3 -> BeastLoreTab(discoveredSpecies, viewModel, onSpeciesClick = { selectedSpecies = it })
                    4 -> BeastBreedingTab(capturedBeasts, extendedDataMap, viewModel)
                }
            }
        }
    }
    // The toast host sits outside the Scaffold so it can overlay the whole screen.
    InkToastHost(toastState)

    // 突破弹窗
    selectedBeast?.let { beast ->
        if (showBreakthrough) {
            // A beast with no stored extended data gets a fresh default record, so the dialog
            // still renders.
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            // Base chance is 50%, plus 0.5% per loyalty point and 5% per recorded breakthrough
            // attempt. For example, loyalty 60 with 2 attempts gives 0.5 + 0.3 + 0.1 = 0.9.
            val bonusChance = 0.5 + beast.loyalty / 200.0 + extData.breakthroughAttempts * 0.05
            // Capped at 95%, so loyalty 100 with no attempts gives 1.0 before the cap and 0.95
            // after it.
            val finalChance = minOf(bonusChance, 0.95)
            InkDialog(
                title = "突破",
                onDismiss = { showBreakthrough = false; selectedBeast = null },
                confirmText = "突破",
                onConfirm = {
                    val result = viewModel.breakthrough(beast)
                    if (result != null) {
                        // The updated beast replaces the selection. With showBreakthrough cleared,
                        // the detail dialog reopens for it. On a null result the old beast stays
                        // selected.
                        selectedBeast = result
                    }
                    showBreakthrough = false
                }
            ) {
                Text("当前经验：${beast.experience}/1000", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                // toInt truncates the percentage. Loyalty 100 shows +50%.
                Text("忠诚度加成：+${( beast.loyalty / 200.0 * 100).toInt()}%", color = InkColors.jade, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(2.dp))
                Text("失败累计加成：+${(extData.breakthroughAttempts * 0.05 * 100).toInt()}%", color = InkColors.azure, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(4.dp))
                // Shows the capped value, so 50% plus the two bonuses listed above can add up to
                // more than this rate.
                Text("突破成功率：${(finalChance * 100).toInt()}%", color = InkColors.earth, fontWeight = FontWeight.Bold, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text("突破失败不会损失经验，但忠诚度越高成功率越高", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }
    }

    // 进阶弹窗
    selectedBeast?.let { beast ->
        if (showEvolve) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            // Stone cost grows by 500 per stage: stage 0 costs 500 and stage 2 costs 1500.
            val cost = (extData.evolutionStage + 1) * 500
            // From stage 2 onward the material switches to 妖王精华. The count is stage + 1, so stage
            // 2 needs 3 of them.
            val materialName = if (extData.evolutionStage >= 2) "妖王精华" else "妖狼牙"
            val materialCount = extData.evolutionStage + 1
            InkDialog(
                title = "进阶",
                onDismiss = { showEvolve = false; selectedBeast = null },
                confirmText = "进阶",
                onConfirm = {
                    val result = viewModel.evolve(beast)
                    if (result != null) {
                        // Same as breakthrough: success reopens the detail dialog with the evolved
                        // beast, and failure keeps the old one.
                        selectedBeast = result
                    }
                    showEvolve = false
                }
            ) {
                Text("当前阶段：${beast.species.getEvolvedNameLocal(extData.evolutionStage)}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text("进阶后：${beast.species.getEvolvedNameLocal(extData.evolutionStage + 1)}", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text("消耗灵石：$cost", color = InkColors.earth, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(2.dp))
                Text("消耗材料：${materialName}×${materialCount}", color = InkColors.earth, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(4.dp))
                Text("属性将大幅提升，外观名称也会变化", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }
    }

    // 学习技能弹窗
    selectedBeast?.let { beast ->
        if (showSkillLearn) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            val skillBooks = viewModel.skillBooks
            SkillLearnDialog(
                beast = beast,
                extData = extData,
                skillBooks = skillBooks,
                onLearnSlot1 = { skillId -> viewModel.learnBeastSkill(beast, skillId, 1) },
                onLearnSlot2 = { skillId -> viewModel.learnBeastSkill(beast, skillId, 2) },
                onDismiss = { showSkillLearn = false; selectedBeast = null }
            )
        }
    }

    // 装备弹窗
    selectedBeast?.let { beast ->
        if (showEquip) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            val equipments = viewModel.availableEquipments
            EquipDialog(
                beast = beast,
                extData = extData,
                equipments = equipments,
                isEquipmentAcquired = { viewModel.isEquipmentAcquired(it) },
                onEquip = { equipment ->
                    val result = viewModel.equipBeast(beast, equipment)
                    coroutineScope.launch { toastState.show(result) }
                },
                onUnequip = { slot -> viewModel.unequipBeast(beast, slot) },
                onDismiss = { showEquip = false; selectedBeast = null }
            )
        }
    }

    // 战斗属性预览弹窗
    selectedBeast?.let { beast ->
        if (showBattlePreview) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            val effectiveStats = viewModel.calculateEffectiveStats(beast, extData)
            InkDialog(
                title = "战斗属性预览",
                onDismiss = { showBattlePreview = false; selectedBeast = null },
            ) {
                BeastBattlePreview(beast = beast, stats = effectiveStats, extData = extData)
            }
        }
    }

    // All dialogs share selectedBeast, so the detail dialog is held back while any action dialog
    // is open. It comes back once the action flag clears and the selection is still set.
    selectedBeast?.let { beast ->
        if (showBreakthrough || showEvolve || showSkillLearn || showEquip || showBattlePreview) {
            return@let
        }
        InkDialog(
            title = beast.name,
            onDismiss = { selectedBeast = null }
        ) {
            BeastDetailContent(
                beast = beast,
                isCaptured = beast.isCaptured,
                extData = extendedDataMap[beast.id],
                onFeed = {
                    viewModel.feedBeast(beast.id)
                    viewModel.capturedBeasts.value?.find { it.id == beast.id }?.let { selectedBeast = it }
                },
                onRelease = { showRelease = true }
            )
        }
    }

    // 放生确认弹窗
    if (showRelease) {
        // With no beast selected this returns from the whole composable, so nothing below it,
        // including the lore dialog, is emitted on this pass.
        val beast = selectedBeast ?: return
        InkDialog(
            title = "确认放生",
            onDismiss = { showRelease = false },
            confirmText = "放生",
            onConfirm = { viewModel.releaseBeast(beast); showRelease = false; selectedBeast = null }
        ) {
            // The amount shown comes from SpiritBeastEngine. The release itself only happens
            // through viewModel.releaseBeast on confirm.
            val stones = SpiritBeastEngine.releaseBeast(beast)
            Text("确定要放生${beast.name}吗？将获得灵石$stones。", color = InkColors.ink, style = InkTextStyles.bodyMedium)
        }
    }

    // 图鉴详情弹窗
    selectedSpecies?.let { species ->
        val lore = viewModel.getBeastLore(species)
        // When no lore exists nothing is shown, though selectedSpecies stays set.
        if (lore != null) {
            InkDialog(
                title = "${species.label}图鉴",
                onDismiss = { selectedSpecies = null }
            ) {
                BeastLoreContent(lore = lore)
            }
        }
    }
}
