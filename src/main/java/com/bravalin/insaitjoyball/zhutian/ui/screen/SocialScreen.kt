/*
 * Builds the social screen in Jetpack Compose: a header row, two tabs that list known NPCs or past
 * encounters, and a detail dialog for one NPC. SocialScreen reads the NPC list, encounter history,
 * status message and gift items from SocialViewModel as LiveData, and turns every button press
 * into a view-model call. Game state therefore changes only in the view model and comes back
 * through those observed values. Tapping a card in either tab stores that NPC in local state,
 * which opens NPCDetailDialog. The dialog reports chosen actions, gifts and requests through
 * callbacks bound to that NPC's id, and formatTime turns timestamps into elapsed-time labels
 * against the current clock.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPC
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCEngine
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCRelationship
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlin.collections.emptyList
import kotlin.ranges.coerceIn

/**
 * Screen root. The view model defaults to the one supplied by viewModel() from the nearest
 * ViewModelStoreOwner, and navController is used only to pop back.
 */
@Composable
fun SocialScreen(
    navController: NavController,
    viewModel: SocialViewModel = viewModel()
) {
    // Index into tabs: 0 shows relationships and any other value shows encounters. It lives only
    // in remember, so it starts at 0 each time the screen enters composition.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Both lists start empty until the LiveData emits, so the first frame shows the tabs' empty
    // hints instead of needing null checks.
    val npcs by viewModel.npcs.observeAsState(emptyList())
    val encounterHistory by viewModel.encounters.observeAsState(emptyList())
    val message by viewModel.message.observeAsState()
    // The NPC whose dialog is open, with null meaning no dialog. It is a snapshot taken at the tap
    // and is matched against npcs again below.
    var selectedNpc by remember { mutableStateOf<NPC?>(null) }

    // Keyed on Unit, so loadSocial runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadSocial() }
    LaunchedEffect(message) { message?.let { } }

    val tabs = listOf("关系", "偶遇")

    Scaffold(containerColor = InkColors.paper) { pv ->
        Column(modifier = Modifier.fillMaxSize().padding(pv)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                InkButton(
                    text = "返回",
                    onClick = { navController.popBackStack() },
                    // InkButton fills the width it is given: bounded, so the tabs and 偶遇 keep room in the row
                    modifier = Modifier.width(80.dp),
                    variant = InkButtonVariant.GHOST
                )
                // Each tab button takes an equal share of the width left by the two fixed 80dp
                // buttons, and the selected one is drawn PRIMARY.
                tabs.forEachIndexed { index, title ->
                    InkButton(
                        text = title,
                        onClick = { selectedTab = index },
                        modifier = Modifier.weight(1f),
                        variant = if (selectedTab == index) InkButtonVariant.PRIMARY else InkButtonVariant.SECONDARY
                    )
                }
                // This only starts an encounter in the view model; the result comes back through
                // encounters and message, not through this callback.
                InkButton(
                    text = "偶遇",
                    variant = InkButtonVariant.PRIMARY,
                    onClick = { viewModel.triggerEncounter() },
                    modifier = Modifier.width(80.dp)
                )
            }
            // The message line is shown only while the view model holds a non-null message.
            message?.let {
                Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = InkColors.jade, style = InkTextStyles.bodySmall)
            }
            // Both tabs report a tapped NPC the same way, by setting selectedNpc.
            when (selectedTab) {
                0 -> RelationshipsTab(npcs) { selectedNpc = it }
                else -> EncountersTab(encounterHistory) { selectedNpc = it }
            }
        }
    }

    // Observed inside the let, so gift items are only subscribed to while a dialog is open.
    selectedNpc?.let { npc ->
        val giftItems by viewModel.giftItems.observeAsState(emptyList())
        // Keyed on the NPC id, so gift items reload each time a different NPC is opened, but not
        // when the same dialog recomposes.
        LaunchedEffect(npc.id) {
            viewModel.loadGiftItems()
        }
        // Prefers the current copy from npcs with the same id, so favorability and relationship
        // changes made by an action show at once. If no NPC in the list has that id, the tapped
        // snapshot is shown. Callbacks always use the snapshot's id, which is the same in both
        // cases.
        NPCDetailDialog(
            npc = npcs.find { it.id == npc.id } ?: npc,
            onDismiss = { selectedNpc = null },
            onAction = { action ->
                viewModel.performAction(npc.id, action)
            },
            onDaoPartner = { viewModel.requestDaoPartner(npc.id) },
            onMaster = { viewModel.requestMaster(npc.id) },
            giftItems = giftItems,
            onGiftItem = { item -> viewModel.giftItemToNPC(npc.id, item) }
        )
    }
}

/**
 * Shows a centred hint and returns early when the list is empty. Otherwise it shows a lazy list
 * keyed by NPC id, which keeps each row's identity across reloads and requires the ids to be
 * distinct.
 */
@Composable
fun RelationshipsTab(npcs: List<NPC>, onNpcClick: (NPC) -> Unit) {
    if (npcs.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("尚无相识之人", color = InkColors.inkLight, style = InkTextStyles.titleSmall)
                Spacer(modifier = Modifier.height(8.dp))
                Text("点击「偶遇」按钮结识新道友", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
            }
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(npcs, key = { it.id }) { npc ->
            NPCCard(npc, onClick = { onNpcClick(npc) })
        }
    }
}

/**
 * Same shape as RelationshipsTab, but over encounter events; tapping a card opens the dialog for
 * that encounter's NPC.
 */
@Composable
fun EncountersTab(encounterHistory: List<SocialViewModel.EncounterEvent>, onNpcClick: (NPC) -> Unit) {
    if (encounterHistory.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("暂无偶遇", color = InkColors.inkLight, style = InkTextStyles.titleSmall)
                Spacer(modifier = Modifier.height(8.dp))
                Text("点击「偶遇」按钮触发偶遇事件", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
            }
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The key joins NPC id and timestamp, so the list relies on no two encounters sharing
        // both, because lazy list keys must be unique.
        items(encounterHistory, key = { "${it.npc.id}_${it.timestamp}" }) { encounter ->
            EncounterCard(encounter, onClick = { onNpcClick(encounter.npc) })
        }
    }
}

/**
 * One relationship row: name, realm, personality, relationship label and raw favorability, with a
 * bar below. The whole card is clickable.
 */
@Composable
fun NPCCard(npc: NPC, onClick: () -> Unit) {
    InkCard(onClick = onClick) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(npc.name, color = InkColors.ink, fontWeight = FontWeight.Medium, style = InkTextStyles.bodyLarge)
                    Spacer(modifier = Modifier.width(8.dp))
                    RealmBadge(npc.realm, npc.realmStage)
                    Spacer(modifier = Modifier.width(6.dp))
                    InkBadge(npc.personality.label)
                }
                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This is the same relationship-to-colour mapping as in NPCDetailDialog, and
                    // relationships not listed use inkLight; change both places together.
                    val relColor = when (npc.relationship) {
                        NPCRelationship.DAO_PARTNER -> InkColors.cinnabar
                        NPCRelationship.MASTER -> InkColors.gold
                        NPCRelationship.FRIEND -> InkColors.jade
                        NPCRelationship.ENEMY -> InkColors.fire
                        else -> InkColors.inkLight
                    }
                    Text(npc.relationship.label, color = relColor, style = InkTextStyles.labelSmall)
                    Spacer(modifier = Modifier.width(12.dp))
                    Text("好感 ${npc.favorability}", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                }
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        // 好感度进度条
        val favPercent = (npc.favorability + 100).coerceIn(0, 200)
        // Favorability is shifted by 100 and clamped to 0..200, so the bar is empty at -100 or
        // below. For example, -30 fills 70 of 200 and 150 clamps to full. The colour uses the raw
        // value: 60 and up is jade, 0 to 59 is gold and below 0 is cinnabar.
        InkStatusBar(label = "好感", current = favPercent, max = 200,
            color = if (npc.favorability >= 60) InkColors.jade
            else if (npc.favorability >= 0) InkColors.gold
            else InkColors.cinnabar)
    }
}

/**
 * Shows one encounter's NPC, the action's description and effect, and how long ago it happened.
 */
@Composable
fun EncounterCard(encounter: SocialViewModel.EncounterEvent, onClick: () -> Unit) {
    InkCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(encounter.npc.name, color = InkColors.ink, fontWeight = FontWeight.Medium, style = InkTextStyles.bodyMedium)
            Spacer(modifier = Modifier.width(8.dp))
            RealmBadge(encounter.npc.realm, encounter.npc.realmStage)
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(encounter.action.description, color = InkColors.inkLight, style = InkTextStyles.bodyMedium)
        Spacer(modifier = Modifier.height(2.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("效果：${encounter.action.effect}", color = InkColors.jade, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.weight(1f))
            // The elapsed text is computed at composition, so it only advances when the card
            // recomposes.
            Text(formatTime(encounter.timestamp), color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
        }
    }
}

/**
 * Holds no state except showGiftPicker; every action leaves through callbacks, and the caller
 * decides which NPC they target. The strings given to onAction are action keys that the caller
 * interprets.
 */
@Composable
private fun NPCDetailDialog(
    npc: NPC,
    onDismiss: () -> Unit,
    onAction: (String) -> Unit,
    onDaoPartner: () -> Unit,
    onMaster: () -> Unit,
    giftItems: List<Item> = emptyList(),
    onGiftItem: (Item) -> Unit = {}
) {
    // Remembered inside the dialog, so the picker starts closed each time the dialog enters
    // composition.
    var showGiftPicker by remember { mutableStateOf(false) }
    InkDialog(title = npc.name, onDismiss = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // 基本信息
            Row(verticalAlignment = Alignment.CenterVertically) {
                RealmBadge(npc.realm, npc.realmStage)
                Spacer(modifier = Modifier.width(8.dp))
                InkBadge(npc.personality.label)
                Spacer(modifier = Modifier.width(8.dp))
                val relColor = when (npc.relationship) {
                    NPCRelationship.DAO_PARTNER -> InkColors.cinnabar
                    NPCRelationship.MASTER -> InkColors.gold
                    NPCRelationship.FRIEND -> InkColors.jade
                    NPCRelationship.ENEMY -> InkColors.fire
                    else -> InkColors.inkLight
                }
                Text(npc.relationship.label, color = relColor, style = InkTextStyles.labelMedium)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text("性格：${NPCEngine.getPersonalityDescription(npc)}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.height(8.dp))

            // 好感度
            val favPercent = (npc.favorability + 100).coerceIn(0, 200)
            // Same shift and clamp as NPCCard; for example, favorability 20 fills 120 of 200.
            InkStatusBar(label = "好感度", current = favPercent, max = 200,
                color = if (npc.favorability >= 60) InkColors.jade
                else if (npc.favorability >= 0) InkColors.gold
                else InkColors.cinnabar)
            Text("好感度：${npc.favorability}/100", color = InkColors.inkLight, style = InkTextStyles.labelSmall)

            if (npc.skills.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text("技能：${npc.skills.joinToString("、")}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
            if (npc.techniques.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text("功法：${npc.techniques.joinToString("、")}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text("上次交互：${formatTime(npc.lastInteractionTime)}", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)

            // 分隔线
            Spacer(modifier = Modifier.height(12.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // 互动按钮组
            Text("互动", color = InkColors.ink, style = InkTextStyles.labelLarge)
            Spacer(modifier = Modifier.height(8.dp))

            // 第一行：赠送礼物、切磋
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Opens the item picker below instead of calling back at once, so a gift is only
                // sent after an item is chosen.
                InkButton(text = "赠送礼物", onClick = { showGiftPicker = true }, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                // These buttons pass fixed action keys to onAction, and SocialScreen forwards each
                // key to performAction with this NPC's id.
                InkButton(text = "切磋", onClick = { onAction("battle_win") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
            }
            Spacer(modifier = Modifier.height(6.dp))

            // 第二行：交易、称赞
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                InkButton(text = "交易", onClick = { onAction("trade") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
                InkButton(text = "称赞", onClick = { onAction("praise") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
            }
            Spacer(modifier = Modifier.height(6.dp))

            // 第三行：赠送厚礼、挑衅
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                InkButton(text = "赠送厚礼", onClick = { onAction("gift_large") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                InkButton(text = "挑衅", onClick = { onAction("insult") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.DANGER)
            }
            Spacer(modifier = Modifier.height(6.dp))

            // 第四行：拜师、结为道侣
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Master and dao-partner requests bypass onAction and use their own callbacks,
                // which map to separate view-model calls.
                InkButton(text = "拜师", onClick = onMaster, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
                InkButton(text = "结为道侣", onClick = onDaoPartner, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
            }

            // 物品赠送选择器
            if (showGiftPicker) {
                Spacer(modifier = Modifier.height(12.dp))
                InkDivider()
                Spacer(modifier = Modifier.height(8.dp))
                Text("选择赠礼物品", color = InkColors.ink, style = InkTextStyles.labelLarge)
                Spacer(modifier = Modifier.height(6.dp))
                if (giftItems.isEmpty()) {
                    Text("背包中没有可赠送的物品", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Lists at most the first eight items. The label adds the count only when
                        // it is above one, so quantity 3 reads as the name, then x3, then the
                        // quality label in brackets.
                        giftItems.take(8).forEach { item ->
                            val label = "${item.name}${if (item.quantity > 1) " x${item.quantity}" else ""} [${item.quality.label}]"
                            // Choosing an item sends it and closes the picker, while the dialog
                            // itself stays open.
                            InkButton(
                                text = label,
                                onClick = {
                                    onGiftItem(item)
                                    showGiftPicker = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                variant = InkButtonVariant.GHOST
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                // Closes only the picker and leaves the dialog open.
                InkButton(text = "返回", onClick = { showGiftPicker = false }, modifier = Modifier.fillMaxWidth(), variant = InkButtonVariant.GHOST)
            }
        }
    }
}

/**
 * Buckets elapsed milliseconds with integer division, so partial units round down. For example,
 * 90_000 ms gives 1分钟前, 7_200_000 gives 2小时前, and anything from one day up counts whole days. A
 * timestamp in the future makes diff negative, which lands in the first branch.
 */
private fun formatTime(timestamp: Long): String {
    val diff = System.currentTimeMillis() - timestamp
    return when {
        diff < 60_000L -> "刚刚"
        diff < 3_600_000L -> "${diff / 60_000}分钟前"
        diff < 86_400_000L -> "${diff / 3_600_000}小时前"
        else -> "${diff / 86_400_000}天前"
    }
}
