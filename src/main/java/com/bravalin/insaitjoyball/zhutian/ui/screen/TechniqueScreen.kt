/*
 * Shows the list of techniques held by TechniquesViewModel in a scrollable column of ink-styled
 * cards, under a top bar with a back button. The screen observes two LiveData streams, the
 * technique list and an optional status message, and triggers one load when it first enters
 * composition. The helper below turns an effect config into a short label made of the effect type,
 * its multiplier and, when longer than one round, its duration.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.TechniqueDisplay
import com.bravalin.insaitjoyball.zhutian.viewmodel.TechniquesViewModel

/**
 * 功法页面 - Kotlin + Jetpack Compose 实现
 *
 * 功能：
 * - 显示功法列表
 * - 显示操作消息
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun TechniqueScreen(

    navController: NavController,
    model: TechniquesViewModel = viewModel()
) {
    // Starts as an empty list, so the empty-state card appears until the view model publishes its
    // first list.
    val techniques by model.techniques.observeAsState(emptyList())
    val message by model.message.observeAsState(null)

    // Keyed on Unit, so loading runs once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        model.loadTechniques()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopBarTitle() },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        BackIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = InkColors.ink
                )
            )
        }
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
            // Messages containing "成功" are shown in jade, all others in cinnabar.
            message?.let { msg ->
                    InkCard {
                        Text(
                            text = msg,
                            color = if (msg.contains("成功")) InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
            }

            // Also true before the first load finishes, so the empty card can flash briefly.
            if (techniques.isEmpty()) {
                InkCard {
                    EmptyTechniqueText()
                }
            }

            // Every item is composed at once inside the scrolling Column, with no lazy list.
            techniques.forEach { display ->
                InkCard {
                    // The view model is passed down so each item can trigger its own actions.
                    TechniqueItem(display, model)
                }
            }
        }
    }
}

@Composable
private fun TopBarTitle() {
    Text("功法", style = InkTypography.titleLarge, color = InkColors.paper)
}

@Composable
private fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = InkColors.paper)
}

@Composable
private fun EmptyTechniqueText() {
    Text("暂未习得功法", style = InkTypography.bodyMedium, color = InkColors.inkLight)
}

/** 单个功法：名称、品阶、所需境界、描述、效果，以及遗忘 */
@Composable
private fun TechniqueItem(display: TechniqueDisplay, model: TechniquesViewModel) {
    Text(display.name, style = InkTypography.titleMedium, color = InkColors.ink)
    Text("${display.grade.label} · 需${display.requiredRealmLabel}", style = InkTypography.bodySmall, color = InkColors.inkLight)
    Text(display.description, style = InkTypography.bodyMedium, color = InkColors.inkLight)
    display.effects.forEach { Text("· " + buildEffectDescription(it), style = InkTypography.bodySmall, color = InkColors.inkLight) }
    InkButton("遗忘", onClick = { model.forgetTechnique(display.id) }, variant = InkButtonVariant.DANGER)
}

/**
 * 构建效果描述
 */
private fun buildEffectDescription(effect: EffectConfig): String {
    // Types not listed here fall back to the label the type itself carries.
    val typeLabel = when (effect.type) {
        EffectType.DAMAGE -> "攻击"
        EffectType.HEAL -> "治疗"
        EffectType.ADD_BUFF -> "增益"
        EffectType.REMOVE_BUFF -> "减益"
        EffectType.SHIELD -> "护盾"
        else -> effect.type.label
    }

    // A missing params map or key yields an empty string, so the text is then just the type label
    // followed by a space.
    val multiplier = effect.params?.get("multiplier") as? Any ?: ""
    val duration = effect.params?.get("duration") as? Any ?: ""

    var description = typeLabel + " " + multiplier

    // A duration of "3" adds the suffix; "1", a non-numeric value or a missing key adds nothing.
    if (!duration.toString().isEmpty() && duration.toString().toIntOrNull() ?: 0 > 1) {
        description += " 持续" + duration + "回合"
    }

    return description
}
