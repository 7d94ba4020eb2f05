package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInputField
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel

@Composable
fun CreateCharacterScreen(
    navController: NavController,
    model: GameViewModel = viewModel()
) {
    val isLoading by model.isLoading.observeAsState(false)
    val characterCreated by model.characterCreated.observeAsState(false)
    
    var name by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf(GenderType.MALE) }
    var spiritualRoots by remember { mutableStateOf<List<SpiritualRoot>>(emptyList()) }
    var fates by remember { mutableStateOf<List<PreHeavenFate>>(emptyList()) }
    var talentReady by remember { mutableStateOf(false) }
    var rollAttempts by remember { mutableStateOf(10) }
    // Origin and personality start unset; the start button stays disabled until both are picked.
    var originOption by remember { mutableStateOf<OriginOption?>(null) }
    var personalityOption by remember { mutableStateOf<PersonalityOption?>(null) }
    var rollCount by remember { mutableStateOf(0) }
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val prefs = context.getSharedPreferences("create_char_ad", Context.MODE_PRIVATE)
    // Read from preferences so the bonus count survives leaving and re-creating this screen; a
    // stored value of 10 makes bonusFilledAll true, since the threshold is 8.
    var bonusRollsUsed by remember { mutableStateOf(prefs.getInt("仙缘加持_count", 0)) }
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
            InkInputField(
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
                attempts = rollAttempts,
                reroll = rollCount,
                ready = bonusFilledAll,
                count = bonusRollsUsed,
                onRoll = {
                    rollCount = 10
                    bonusRollsUsed = 10
                    prefs.edit().putInt("仙缘加持_count", 10).apply()
                },
                onReset = { 
                    rollCount = 10
                },
                onConfirm = {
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
                model.createCharacter(
                    name, gender, spiritualRoots, fates, originOption, personalityOption
                )
            },
            enabled = name.isNotBlank() && talentReady && originOption != null && personalityOption != null && !isLoading,
            variant = InkButtonVariant.DANGER
        )
    }
    // Placed outside the scrolling Column, so toasts do not scroll with the form.
    InkToastHost(state = toastState)
}
