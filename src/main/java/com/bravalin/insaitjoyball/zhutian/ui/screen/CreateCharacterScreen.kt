package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import android.content.SharedPreferences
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade
import com.bravalin.insaitjoyball.zhutian.preset.FatePool
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel

// Holds the fixed lists of origin and personality choices offered when
// creating a character.
// ── 出身选项数据 ────────────────────────────────────────────────────────────

private val originOptions = listOf(
    OriginOption("灵兽宗",    "灵兽为伴，驭兽入道", "灵石+200，凝气草+2", 200, listOf(ExtraItem("凝气草", 2))),
    OriginOption("丹鼎门",    "丹道传承，以丹入道", "灵石+100，丹药×1",  100, listOf(ExtraItem("回气丹", 1))),
    OriginOption("剑宗外门",  "剑修传承，以剑入道", "灵石+150，青铜矿+2", 150, listOf(ExtraItem("青铜矿", 2))),
    OriginOption("散修",      "无门无派，自由闯荡", "灵石+300（无额外物品）", 300),
    OriginOption("商修世家",  "商贾之家，以商入道", "灵石+500，市场折扣3%", 500),
)

// ── 性格词条数据 ────────────────────────────────────────────────────────────

private val personalityOptions = listOf(
    PersonalityOption("谨慎",  "步步为营，谋定后动", "秘境受伤-10%，奇遇稀有奖励概率5%"),
    PersonalityOption("稳重",  "道心坚定，稳步前行", "修炼效率+3%，无额外风险"),
    PersonalityOption("冒险",  "富贵险中求，勇往直前", "奇遇稀有奖励概率8%，秘境受伤5%"),
    PersonalityOption("豪爽",  "仗义疏财，快意恩仇", "市场折扣-3%，灵石消耗5%"),
    PersonalityOption("阴沉",  "深藏不露，伺机而动", "妖王伤害+5%，宗门声望获取10%"),
)

@Composable
fun CreateCharacterScreen(
    navController: NavController,
    model: GameViewModel = viewModel()
) {
    val isLoading by model.isLoading.observeAsState(false)
    val characterCreated by model.characterCreated.observeAsState(false)
    
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val genderState = remember { mutableStateOf(GenderType.MALE) }
    var gender by genderState
    val rootsState = remember { mutableStateOf<List<SpiritualRoot>>(emptyList()) }
    var spiritualRoots by rootsState
    val fatesState = remember { mutableStateOf<List<PreHeavenFate>>(emptyList()) }
    var fates by fatesState
    var talentReady by remember { mutableStateOf(false) }
    var rollAttempts by remember { mutableStateOf(10) }
    // Origin and personality start unset; the start button stays disabled until both are picked.
    val originState = remember { mutableStateOf<OriginOption?>(null) }
    var originOption by originState
    val personalityState = remember { mutableStateOf<PersonalityOption?>(null) }
    var personalityOption by personalityState
    val rollCountState = remember { mutableStateOf(0) }
    var rollCount by rollCountState
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val prefs = context.getSharedPreferences("create_char_ad", Context.MODE_PRIVATE)
    // Read from preferences so the bonus count survives leaving and re-creating this screen; each
    // ad watched adds one, and from 8 on the boost needs no ad.
    val bonusRollsUsedState = remember { mutableStateOf(prefs.getInt("仙缘加持_count", 0)) }
    val bonusRollsUsed by bonusRollsUsedState
    val bonusFilledAll = bonusRollsUsed >= 8
    
    // Keyed on characterCreated, so it reruns each time the flag changes. Popping "create"
    // inclusively removes this screen from the back stack, so Back from home cannot return here.
    LaunchedEffect(characterCreated) {
        if (characterCreated) {
            navController.navigate("home") {
                popUpTo("create") { inclusive = true }
            }
        }
    }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "踏入修仙", color = InkColors.ink, style = InkTextStyles.titleLarge)
        Text(
            text = "创建角色后将获得开局灵石、基础灵材和妖王线索，直接进入闭关、采集、炼制循环",
            color = InkColors.inkLight,
            style = InkTextStyles.bodyMedium
        )
        
        // Name
        InkCard {
            Text(text = "侠客之名", color = InkColors.ink, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.height(8.dp))
            InkInput(
                value = name,
                onValueChange = { name = it },
                placeholder = "为自己取个响亮的仙号"
            )
        }
        
        // Gender
        InkCard {
            Text(text = "命宫方位", color = InkColors.ink, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    InkButton(
                        text = "男",
                        onClick = { gender = GenderType.MALE },
                        variant = if (gender == GenderType.MALE) InkButtonVariant.PRIMARY else InkButtonVariant.SECONDARY
                    )
                }
                Box(modifier = Modifier.weight(1f)) {
                    InkButton(
                        text = "女",
                        onClick = { gender = GenderType.FEMALE },
                        variant = if (gender == GenderType.FEMALE) InkButtonVariant.PRIMARY else InkButtonVariant.SECONDARY
                    )
                }
            }
        }

        // Talent roll — 每次掷骰生成全新的天赋结果
        InkButton(
            text = if (talentReady) {
                // The bonus count is appended only while bonus rolls remain, and the attempt count
                // is always shown.
                if (rollCount > 0) "重新凝气($rollAttempts)·仙缘${rollCount}" else "重新凝气($rollAttempts)"
            } else {
                if (rollCount > 0) "凝气成形($rollAttempts)·仙缘${rollCount}" else "凝气成形($rollAttempts)"
            },
            onClick = {
                if (rollAttempts > 0) {
                    // isBonus is taken before rollCount is decremented, so the roll made at
                    // rollCount 1 still draws bonus talents and only then drops the count to 0.
                    val isBonus = rollCount > 0
                    spiritualRoots = generateSpiritualRoots(isBonus)
                    fates = generateFates(isBonus)
                    talentReady = true
                    // Every roll spends one of the 10 attempts whether or not it is a bonus roll.
                    // Example: 10 attempts and rollCount 10, after three rolls both are 7.
                    rollAttempts--
                    if (isBonus) rollCount--
                }
            },
            variant = if (rollCount > 0) InkButtonVariant.PRIMARY else InkButtonVariant.SECONDARY,
            enabled = rollAttempts > 0
        )

        // The card receives the current attempt and bonus counters so its display matches the roll
        // button.
        if (talentReady) {
            TalentRollCard(
                roots = spiritualRoots,
                fates = fates,
                normalRollsLeft = rollAttempts,
                adBoostRemaining = rollCount,
                adFreeUnlocked = bonusFilledAll,
                charAdCount = bonusRollsUsed,
                onAdRefresh = {
                    applyBoost(prefs, rollCountState, bonusRollsUsedState)
                },
                onFreeBoost = { 
                    rollCount = 10
                },
                onNormalRefresh = {
                    if (rollAttempts > 0) {
                        // Same roll as the main button, minus setting talentReady, because this
                        // card is only shown once talentReady is already true.
                        val isBonus = rollCount > 0
                        spiritualRoots = generateSpiritualRoots(isBonus)
                        fates = generateFates(isBonus)
                        rollAttempts--
                        if (isBonus) rollCount--
                    }
                },
                adState = adHelperState,
                toastState = toastState,
                scope = coroutineScope,
                context = context
            )
        }
        
        if (talentReady) {
            OriginSelectionCard(originOption) { selected -> originOption = selected }
        }
        // Personality is offered only after an origin is picked, and origin only after a first
        // roll, so the steps appear in this order.
        if (originOption != null) {
            PersonalitySelectionCard(personalityOption) { selected -> personalityOption = selected }
        }
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // !isLoading keeps the button disabled while a create request is in flight, so repeated
        // taps cannot submit twice.
        InkButton(
            text = if (isLoading) "创建中.." else "开始修行",
            onClick = {
                submitCharacter(
                    model, originState, personalityState, nameState, genderState, rootsState, fatesState
                )
            },
            enabled = name.isNotBlank() && talentReady && originOption != null && personalityOption != null && !isLoading,
            variant = InkButtonVariant.DANGER
        )
    }
    // Placed outside the scrolling Column, so toasts do not scroll with the form.
    InkToastHost(state = toastState)
}

/*
 * State readers and writers for the character creation form values, plus the
 * handlers that apply a boost and submit the finished character.
 */

internal fun readNameState(state: MutableState<String>): String {
    return state.value
}

internal fun readGenderState(state: MutableState<GenderType>): GenderType {
    return state.value
}

private fun readRootsState(state: MutableState<List<SpiritualRoot>>): List<SpiritualRoot> {
    return state.value
}

private fun readFatesState(state: MutableState<List<PreHeavenFate>>): List<PreHeavenFate> {
    return state.value
}

private fun readFlagState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSlotState(state: MutableState<Int>): Int {
    return state.value
}

private fun writeSlotState(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readOriginState(state: MutableState<OriginOption?>): OriginOption? {
    return state.value
}

private fun readPersonalityState(state: MutableState<PersonalityOption?>): PersonalityOption? {
    return state.value
}

private fun readBoostState(state: MutableState<Int>): Int {
    return state.value
}

private fun writeBoostState(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readCountState(state: MutableState<Int>): Int {
    return state.value
}

private fun writeCountState(state: MutableState<Int>, value: Int) {
    state.value = value
}

// Sets the boost to 10, increments the use count and persists the new count.
private fun applyBoost(
    prefs: SharedPreferences,
    boostedState: MutableState<Int>,
    boostCountState: MutableState<Int>
) {
    // The boost is always set to 10, not added to, so repeated calls do not stack, though each one
    // still raises the count.
    writeBoostState(boostedState, 10)
    // The new count comes from the in-memory state, not from prefs: a state holding 2 stores 3.
    val count = readCountState(boostCountState) + 1
    writeCountState(boostCountState, count)
    // apply() updates the in-memory prefs at once and writes to disk in the background, so the
    // count persists without blocking.
    prefs.edit().putInt("\u4ed9\u7f18\u52a0\u6301_count", count).apply()
}

// Does nothing until both an origin and a personality are selected.
private fun submitCharacter(
    viewModel: GameViewModel,
    originState: MutableState<OriginOption?>,
    personalityState: MutableState<PersonalityOption?>,
    nameState: MutableState<String>,
    genderState: MutableState<GenderType>,
    rootsState: MutableState<List<SpiritualRoot>>,
    fatesState: MutableState<List<PreHeavenFate>>
) {
    // Either selection missing makes this return silently, with no character created.
    val origin = readOriginState(originState) ?: return
    val personality = readPersonalityState(personalityState) ?: return
    // Arguments are positional, so their order must match createCharacter; spirit stones and items
    // come only from the origin.
    viewModel.createCharacter(
        readNameState(nameState),
        readGenderState(genderState),
        readRootsState(rootsState),
        readFatesState(fatesState),
        origin.name,
        personality.name,
        origin.extraSpiritStones,
        origin.extraItems
    )
}

// Card listing every origin choice; the selected one is highlighted and tapping a row reports it.
@Composable
private fun OriginSelectionCard(
    selectedOrigin: OriginOption?,
    onSelect: (OriginOption) -> Unit
) {
    InkCard {
        Text(
            "出身",
            style = InkTextStyles.titleSmall,
            color = InkColors.gold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "选择你的修仙起点，不同出身影响初始资源",
            style = InkTextStyles.bodySmall,
            color = InkColors.inkLight
        )
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A row is highlighted only when it equals selectedOrigin. If selectedOrigin matches
            // no entry, no row shows as selected.
            originOptions.forEach { option ->
                val isSelected = selectedOrigin == option
                val borderColor = if (isSelected) InkColors.gold else InkColors.inkFaint
                // Selected rows get a faint gold tint at 8% alpha rather than a solid fill.
                val backgroundColor =
                    if (isSelected) InkColors.gold.copy(alpha = 0.08f) else InkColors.paperDark
                // Modifier order matters here: clip comes before background so the fill gets the
                // rounded corners, and the border is drawn over the fill. Clickable comes before
                // padding, so the whole row including its padding takes taps, and the ripple stays
                // inside the clipped shape.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .background(backgroundColor)
                        .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                        .clickable { onSelect(option) }
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f gives the text column all width left over from the check mark,
                        // so the mark stays at the trailing edge and long text cannot push it off.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    option.name,
                                    style = InkTextStyles.labelLarge,
                                    color = if (isSelected) InkColors.gold else InkColors.ink
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    option.description,
                                    style = InkTextStyles.bodySmall,
                                    color = InkColors.inkLight
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            Text(
                                option.effectDescription,
                                style = InkTextStyles.bodySmall,
                                color = InkColors.jade
                            )
                        }
                        // The spacer sits inside the condition, so unselected rows have no
                        // trailing gap.
                        if (isSelected) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                "\u2713",
                                style = InkTextStyles.labelLarge,
                                color = InkColors.gold
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 性格选择卡片：列出每个性格选项及其描述与效果，点击即选中
 */
@Composable
private fun PersonalitySelectionCard(
    selectedPersonality: PersonalityOption?,
    onSelect: (PersonalityOption) -> Unit
) {
    InkCard {
        Text(
            text = "性格",
            color = InkColors.cinnabar,
            style = InkTextStyles.titleSmall
        )
        
        Spacer(modifier = Modifier.height(4.dp))
        
        Text(
            text = "性格影响修炼与战斗中的各种概率",
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        InkDivider()
        
        Spacer(modifier = Modifier.height(8.dp))
        
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Options are shown in list order. Tapping a row always reports that option, even if
            // it is already selected, and nothing here clears a selection.
            personalityOptions.forEach { option ->
                val isSelected = selectedPersonality == option
                val borderColor = if (isSelected) InkColors.cinnabar else InkColors.inkFaint
                // The selected row gets a faint 8%-alpha cinnabar wash over the paper, and
                // unselected rows use the darker paper tone.
                val backgroundColor = if (isSelected) {
                    InkColors.cinnabar.copy(alpha = 0.08f)
                } else {
                    InkColors.paperDark
                }
                
                // Modifier order matters here. Clip comes before background so the fill gets
                // rounded corners. The border uses the same shape. Clickable sits before padding
                // so the padded area is part of the tap target.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .background(backgroundColor)
                        .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                        .clickable { onSelect(option) }
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight makes the text column take the leftover width, which keeps
                        // the check mark pinned to the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = option.name,
                                    color = if (isSelected) InkColors.cinnabar else InkColors.ink,
                                    style = InkTextStyles.labelLarge
                                )
                                
                                Spacer(modifier = Modifier.width(8.dp))
                                
                                Text(
                                    text = option.description,
                                    color = InkColors.inkLight,
                                    style = InkTextStyles.bodySmall
                                )
                            }
                            
                            Spacer(modifier = Modifier.height(4.dp))
                            
                            Text(
                                text = option.effectDescription,
                                color = InkColors.azure,
                                style = InkTextStyles.bodySmall
                            )
                        }
                        
                        // 选中标记
                        if (isSelected) {
                            // The spacer and mark are added only for the selected row, so
                            // unselected rows give their full width to the text.
                            Spacer(modifier = Modifier.width(8.dp))
                            
                            Text(
                                text = "✓",
                                color = InkColors.cinnabar,
                                style = InkTextStyles.labelLarge
                            )
                        }
                    }
                }
            }
        }
    }
}

// TalentRollCard lays out the spiritual root list, the pre-heaven fate list,
// the ad boost notice and the refresh buttons inside an ink card.
// Helpers used here and declared elsewhere in this file:
//   private fun describeFateEffect(effect: EffectConfig): String
//   private fun SpiritualRootGrade.toQuality(): Quality

@Composable
private fun TalentRollCard(
    roots: List<SpiritualRoot>,
    fates: List<PreHeavenFate>,
    normalRollsLeft: Int,
    adBoostRemaining: Int,
    adFreeUnlocked: Boolean,
    charAdCount: Int,
    onAdRefresh: () -> Unit,
    onFreeBoost: () -> Unit,
    onNormalRefresh: () -> Unit,
    adState: com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState,
    toastState: com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState,
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
) {
    InkCard {
        Text("天赋凝形", color = InkColors.gold, style = InkTextStyles.titleSmall)
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))

        // 灵根
        Text("灵根", color = InkColors.azure, style = InkTextStyles.labelMedium)
        Spacer(Modifier.height(4.dp))
        // An empty roots list leaves the heading with nothing under it; no placeholder row is
        // drawn.
        roots.forEach { root ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A null grade falls back to Quality.COMMON for both the badge label and its
                // color, so a root without a grade still renders a badge.
                InkBadge((root.grade?.toQuality() ?: Quality.COMMON).label, root.grade?.toQuality() ?: Quality.COMMON)
                // The grade name shows "未知" when grade is null, while the badge beside it still
                // reads as COMMON.
                Text("${root.grade?.label ?: "未知"}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Text("·", color = InkColors.inkLight)
                Text(root.element.label, color = InkColors.cinnabar, style = InkTextStyles.bodyMedium)
                Text("·", color = InkColors.inkLight)
                Text("强度${root.strength}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }

        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))

        // 先天命格
        Text("先天命格", color = InkColors.cinnabar, style = InkTextStyles.labelMedium)
        Spacer(Modifier.height(4.dp))
        fates.forEach { fate ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A fate with no quality is badged as COMMON, the same fallback the root rows use.
                InkBadge((fate.quality ?: Quality.COMMON).label, fate.quality ?: Quality.COMMON)
                Text(fate.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
            }
            // A null description becomes an empty Text, so every fate keeps the same row
            // structure.
            Text(
                fate.description ?: "",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall,
            )
            // The two leading spaces indent each effect line under its fate; one line is drawn per
            // effect, none when effects is empty.
            fate.effects.forEach { effect ->
                Text(
                    "  ${describeFateEffect(effect)}",
                    color = InkColors.jade,
                    style = InkTextStyles.bodySmall,
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // 仙缘加持剩余提示
        if (adBoostRemaining > 0) {
            // The boost notice appears only while adBoostRemaining is above zero, and the spacer
            // after it sits inside the same branch so no extra gap is left when it is hidden.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(InkColors.gold.copy(alpha = 0.12f))
                    .border(1.dp, InkColors.gold.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("✨", style = InkTextStyles.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the text column the width left after the icon and spacer,
                    // so long lines wrap there instead of pushing the row wider.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "仙缘加持中",
                            color = InkColors.gold,
                            style = InkTextStyles.labelMedium,
                        )
                        // The +20% here is literal text and is not read from any value, so it must
                        // be edited by hand if the boost rate changes.
                        Text(
                            "剩余 $adBoostRemaining 次刷新享受高品质+20%加成",
                            color = InkColors.gold.copy(alpha = 0.7f),
                            style = InkTextStyles.bodySmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // 按钮行：重新凝气(普通) + 仙缘加持(免广告/广告)
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // 普通刷新
            InkButton(
                "重新凝气($normalRollsLeft)${if (adBoostRemaining > 0) "·仙缘" else ""}",
                onNormalRefresh,
                modifier = Modifier.weight(1f),
                variant = if (adBoostRemaining > 0) com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.PRIMARY else com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.SECONDARY,
                enabled = normalRollsLeft > 0,
            )
            // 仙缘加持（免广告解锁后直接可用 / 前8次广告）
            InkButton(
                if (adFreeUnlocked) "仙缘加持(免广告)"
                else if (adBoostRemaining > 0) "续仙缘" else "仙缘加持",
                {
                    // When adFreeUnlocked is true, no ad is shown: the boost is applied at once
                    // and the success toast follows right away.
                    if (adFreeUnlocked) {
                        // 已免广告：直接加成，不弹广告
                        onFreeBoost()
                        toastState.show("仙缘降临！免广告直接激活", com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType.SUCCESS, scope)
                    } else {
                        // Otherwise onAdRefresh is handed to showAdWithUi instead of being called
                        // here.
                        showAdWithUi(context, toastState, scope, "仙缘加持", onAdRefresh, adState)
                    }
                },
                modifier = Modifier.weight(1f),
                variant = if (adFreeUnlocked) com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.SECONDARY
                          else if (adBoostRemaining > 0) com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.GHOST
                          else com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.PRIMARY,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The 10 refreshes, +20% and 8 ads in this hint are fixed text, not derived from the
        // parameters; only charAdCount is filled in.
        Text(
            if (adFreeUnlocked) "已观看${charAdCount}次广告，仙缘加持永久免广告！"
            else "观看广告激活仙缘：接下来10次普通刷新高品质概率+20%（${charAdCount}/8次后免广告）",
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall,
        )
    }
}

/**
 * Returns a single root. Both weight tables sum to 1000, so each weight is a share per thousand:
 * HEAVEN is 1 in 1000 normally and 10 in 1000 with adBoost.
 */
private fun generateSpiritualRoots(adBoost: Boolean = false): List<SpiritualRoot> {
    val grades = if (adBoost) mapOf(SpiritualRootGrade.PSEUDO to 650, SpiritualRootGrade.MUTANT to 260, SpiritualRootGrade.TRUE to 80, SpiritualRootGrade.HEAVEN to 10)
                 else mapOf(SpiritualRootGrade.PSEUDO to 899, SpiritualRootGrade.MUTANT to 90, SpiritualRootGrade.TRUE to 10, SpiritualRootGrade.HEAVEN to 1)
    // Weighted pick of the grade; grades without a weight count as 1
    val list = SpiritualRootGrade.values().map { grades[it] ?: 1 }; val r=(1..list.sum()).random(); var s=0; var g=SpiritualRootGrade.values().last()
    // Weights follow enum declaration order, not map order. Because r never exceeds the total, the
    // loop always breaks and the initial value of g is always replaced.
    for(i in list.indices){ s+=list[i]; if(r<=s){g=SpiritualRootGrade.values()[i];break} }
    // NONE is excluded so the root always carries a real element. If the enum held only NONE,
    // random() would throw.
    val elements = ElementType.values().filter { it != ElementType.NONE }
    // This when must stay exhaustive over SpiritualRootGrade, so a new grade will not compile
    // until it gets a value range. The MUTANT and TRUE ranges overlap on 60..69.
    return listOf(SpiritualRoot(elements.random(), when(g){
        SpiritualRootGrade.HEAVEN -> (80..100).random(); SpiritualRootGrade.TRUE -> (60..79).random()
        SpiritualRootGrade.MUTANT -> (50..69).random(); SpiritualRootGrade.PSEUDO -> (20..49).random()
    }, g))
}

private fun generateFates(adBoost: Boolean = false): List<PreHeavenFate> {
    val allFates = listOf(
        Triple("道心通明", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower","modType" to "percent","value" to 0.1))) },
        Triple("福缘深厚", Quality.SPIRIT) { listOf(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.1))) },
        Triple("根基稳固", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality","modType" to "percent","value" to 0.1))) },
        Triple("天生神力", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality","modType" to "flat","value" to 5))) },
        Triple("身轻如燕", Quality.SPIRIT) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed","modType" to "percent","value" to 0.15))) },
        Triple("逆天改命", Quality.MYSTIC) { listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.10))) },
        Triple("悟性超群", Quality.MYSTIC) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom","modType" to "percent","value" to 0.15)), EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.10))) },
        Triple("五行灵体", Quality.MYSTIC) { listOf(EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "all","bonus" to 0.10))) },
        Triple("灵体自生", Quality.TRUE) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit","modType" to "percent","value" to 0.15))) },
        Triple("天命之子", Quality.EARTH) { listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.15)), EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.10))) },
        Triple("天命所归", Quality.HEAVEN) { listOf(EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.20)), EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.15)), EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality","modType" to "percent","value" to 0.05))) },
        Triple("万法归宗", Quality.IMMORTAL) { listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower","modType" to "percent","value" to 0.1)), EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.20)), EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.25))) },
    )

    // The normal table sums to 1002 and the adBoost table to 1000.
    val weights = if (adBoost) mapOf(Quality.SPIRIT to 520, Quality.MYSTIC to 300, Quality.TRUE to 120, Quality.EARTH to 45, Quality.HEAVEN to 12, Quality.IMMORTAL to 3)
                  else mapOf(Quality.SPIRIT to 899, Quality.MYSTIC to 90, Quality.TRUE to 10, Quality.EARTH to 1, Quality.HEAVEN to 1, Quality.IMMORTAL to 1)

    // 命格从 preset/FatePool 的完整命格池（含诅咒命格）中抽取，其效果键即 AttributeCalculator 所读
    val fatePool = FatePool.getFates().map { f -> Triple(f.name, f.quality) { f.effects } }

    // 第一个命格：带权重随机
    val firstFate = weightedRandom(weights, fatePool)

    // 第二个命格：从剩余命格中带权重随机（排除第一个）
    val remainingFates = fatePool.filter { it.first != firstFate.first }
    val secondFate = weightedRandom(weights, remainingFates)

    // Effect lists are built only here, for the two chosen fates, and each call makes new lists.
    return listOf(firstFate, secondFate).map { (n, q, e) -> PreHeavenFate(n, q, e(), "先天命格：$n") }
}

// Picks one entry, each weighted by its quality's weight (1 when the quality has none).
private fun weightedRandom(
    itemMap: Map<Quality, Int>,
    items: List<Triple<String, Quality, () -> List<EffectConfig>>>,
): Triple<String, Quality, () -> List<EffectConfig>> {
    val weights = items.map { itemMap[it.second] ?: 1 }
    val totalWeight = weights.sum()
    // Items must be non-empty with a positive total weight, since an empty range makes random()
    // throw. Weights 3 and 1 give a roll in 1..4: rolls 1 to 3 pick the first item and 4 picks the
    // second.
    val roll = (1..totalWeight).random()
    var cumulative = 0
    for (i in items.indices) {
        cumulative += weights[i]
        if (roll <= cumulative) return items[i]
    }
    return items.last()
}

private fun describeFateEffect(effect: EffectConfig): String {
    return when (effect.type) {
        EffectType.STAT_MODIFIER -> {
            val stat = effect.params?.get("stat") as? String ?: ""
            val value = (effect.params?.get("value") as? Number)?.toDouble() ?: 0.0
            val modType = effect.params?.get("modType") as? String ?: "flat"

            val statName = when (stat) {"wisdom" -> "悟性";"speed" -> "速度";"vitality" -> "体魄";"willpower" -> "意志";"spirit" -> "灵力";else -> stat}
            // Percent values are fractions truncated to whole percents, so 0.155 shows "+15%".
            // Flat values print as Double, so 5 shows "+5.0".
            if (modType == "percent") "$statName+${(value*100).toInt()}%"
            else "$statName+${value}"
        }
        // A missing or non-numeric bonusRate shows as "+0%".
        EffectType.BREAKTHROUGH_CHANCE_BONUS -> {val r=(effect.params?.get("bonusRate") as? Number)?.toDouble();"突破概率+${if(r!=null)(r*100).toInt()else 0}%" }
        EffectType.RETREAT_CULTIVATION_BONUS -> {val r=((effect.params?.get("bonusRate") ?: effect.params?.get("bonus")) as? Number)?.toDouble();"修为效率+${if(r!=null)(r*100).toInt()else 0}%" }
        EffectType.RETREAT_COMPREHENSION_BONUS -> {val r=((effect.params?.get("bonusRate") ?: effect.params?.get("bonus")) as? Number)?.toDouble();"悟性效率+${if(r!=null)(r*100).toInt()else 0}%" }
        EffectType.ELEMENT_DAMAGE_BONUS -> {
            val elem = elementLabel(effect.params?.get("element"))
            val b=(effect.params?.get("bonus") as? Number)?.toDouble();"${elem}系伤害+${if(b!=null)(b*100).toInt()else 0}%"
        }
        else -> effect.type.label
    }
}

private fun elementLabel(element: Any?): String {
    // Matching ignores case. Unknown elements keep their original text and null gives an empty
    // label.
    return element?.toString()?.lowercase()?.let {
        when (it) { "metal" -> "金"; "wood" -> "木"; "water" -> "水"; "fire" -> "火"; "earth" -> "土"; "demon" -> "魔"; "yin" -> "阴"; "thunder" -> "雷"; "ice" -> "冰"; "wind" -> "风"; "all" -> "全"; else -> element.toString() }
    } ?: ""
}

/**
 * Mapping is by position, not by name: grade TRUE becomes Quality.MYSTIC and MUTANT becomes
 * Quality.TRUE.
 */
private fun SpiritualRootGrade.toQuality(): Quality {
    return when (this) {
        SpiritualRootGrade.HEAVEN -> Quality.HEAVEN
        SpiritualRootGrade.TRUE -> Quality.MYSTIC
        SpiritualRootGrade.MUTANT -> Quality.TRUE
        SpiritualRootGrade.PSEUDO -> Quality.SPIRIT
    }
}
