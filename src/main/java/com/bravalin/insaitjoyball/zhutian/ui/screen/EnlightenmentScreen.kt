/*
 * Renders the screen where the player spends spirit stones and insight to roll either a new skill
 * or a new technique, then inspects the result and learns or discards it. Data flows one way: the
 * view model's LiveData is observed as EnlightenmentState, and every control calls a view model
 * method whose resulting state recomposes the screen. state.type picks which tab's trigger button
 * is shown. A preview card appears for whichever of previewSkill or previewTechnique is non-null.
 * Both card kinds share EffectRow, which turns each EffectConfig into text through
 * buildEffectDescription, and GradeBadge and gradeColor, which map a grade to a colour.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.model.buffIdToChinese
import com.bravalin.insaitjoyball.zhutian.data.model.statToChinese
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.EnlightenmentState
import com.bravalin.insaitjoyball.zhutian.viewmodel.EnlightenmentType
import com.bravalin.insaitjoyball.zhutian.viewmodel.EnlightenmentViewModel

/** 悟道 — 神通推演 + 功法参悟 */
@Composable
fun EnlightenmentScreen(navController: NavController, model: EnlightenmentViewModel = viewModel()) {
    // Until the LiveData emits, the default EnlightenmentState() is rendered, so the first frame
    // shows its default values until loadState delivers real ones.
    val state by model.state.observeAsState(EnlightenmentState())
    // Keyed on Unit, so loadState runs once when the screen enters composition, not on every
    // recomposition; leaving and re-entering the screen runs it again.
    LaunchedEffect(Unit) { model.loadState() }
    // adState, toastState, scope and ctx exist for the ad button's showAdWithUi call; toastState
    // is also handed to InkToastHost so that call's toasts have somewhere to appear.
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    Scaffold(
        topBar = { TopAppBar(title = { Text("悟道", color = InkColors.paper) },
            navigationIcon = { EnlightenmentBackButton(navController) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = InkColors.ink)) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().background(InkColors.paper).padding(padding)) {
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // 资源信息
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("灵石：${state.spiritStones}", style = InkTypography.bodyMedium, color = InkColors.gold)
                    Text("感悟：${state.insight}", style = InkTypography.bodyMedium, color = InkColors.azure)
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The /6 and /3 caps printed here are separate literals from the skillCount <
                    // 6 and techniqueCount < 3 checks in the trigger buttons below, so changing a
                    // limit means editing both places.
                    Text("技能：${state.skillCount}/6", style = InkTypography.bodySmall, color = InkColors.inkLight)
                    Text("功法：${state.techniqueCount}/3", style = InkTypography.bodySmall, color = InkColors.inkLight)
                }

                InkDivider()

                // Tab 切换
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each tab button takes weight 1f so the two split the row evenly; the active
                    // tab is drawn PRIMARY and the other GHOST, decided only by state.type.
                    InkButton("神通推演",
                        onClick = { model.switchTab(EnlightenmentType.SKILL) },
                        variant = if (state.type == EnlightenmentType.SKILL) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                        modifier = Modifier.weight(1f))
                    InkButton("功法参悟",
                        onClick = { model.switchTab(EnlightenmentType.GONGFA) },
                        variant = if (state.type == EnlightenmentType.GONGFA) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                        modifier = Modifier.weight(1f))
                }

                // 触发按钮
                if (state.type == EnlightenmentType.SKILL) {
                    // Enabled only when both costs are covered, fewer than 6 skills are held and
                    // no skill preview is pending, so a rolled skill must be learned or discarded
                    // before rolling again. For example, 250 stones with 20 insight stays disabled
                    // because insight is below 30. The costs in the label are plain text, separate
                    // from the numbers checked here.
                    InkButton("推演：200灵石 + 30感悟", onClick = { model.deduceSkill() },
                        enabled = state.spiritStones >= 200 && state.insight >= 30 && state.skillCount < 6 && state.previewSkill == null,
                        variant = InkButtonVariant.PRIMARY)
                } else {
                    // Same gate as the skill button with the technique numbers: at least 300
                    // stones and 50 insight, fewer than 3 techniques, and no pending technique
                    // preview.
                    InkButton("参悟：300灵石 + 50感悟", onClick = { model.deduceGongfa() },
                        enabled = state.spiritStones >= 300 && state.insight >= 50 && state.techniqueCount < 3 && state.previewTechnique == null,
                        variant = InkButtonVariant.PRIMARY)
                }
                // Unlike the other controls this reads the view model directly instead of state;
                // it is re-evaluated whenever this composable recomposes, and the ad button is
                // shown whenever the call returns non-null.
                if (model.getEnlightenmentStoneShortfall() != null) {
                    // coverEnlightenmentByAd is passed to showAdWithUi as a lambda together with
                    // the context, toast state, coroutine scope and ad helper state; when that
                    // lambda runs is decided inside showAdWithUi.
                    InkButton("观仙缘·免费悟道一次", onClick = {
                        showAdWithUi(ctx, toastState, scope, "悟道灵石", { model.coverEnlightenmentByAd() }, adState)
                    }, variant = InkButtonVariant.PRIMARY)
                }

                // 消息
                state.message?.let {
                    // Rendered only while state.message is non-null, so clearing the message in
                    // the view model removes the card.
                    InkCard { Text(it, style = InkTypography.bodyMedium) }
                }

                // 预览卡牌
                state.previewSkill?.let { skill ->
                    PreviewSkillCard(skill, onLearn = { model.learnPreview() }, onDiscard = { model.discardPreview() })
                }
                // Both preview cards send learn and discard to the same learnPreview and
                // discardPreview calls, so the view model decides which pending preview each call
                // acts on.
                state.previewTechnique?.let { technique ->
                    PreviewTechniqueCard(technique, onLearn = { model.learnPreview() }, onDiscard = { model.discardPreview() })
                }
            }
            // Placed after the Column inside the Box, so toasts are drawn above the scrolling
            // content instead of scrolling with it.
            InkToastHost(toastState)
        }
    }
}

/**
 * Lays out a rolled skill as a name coloured by grade, a row with the grade badge, element, mana
 * cost and cooldown, the description, an optional effect list, and learn and discard buttons of
 * equal width.
 */
@Composable
private fun PreviewSkillCard(skill: Skill, onLearn: () -> Unit, onDiscard: () -> Unit) {
    InkCard {
        Text(skill.name, style = InkTypography.titleMedium, color = gradeColor(skill.grade), fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            GradeBadge(skill.grade)
            Text(skill.element.label, style = InkTypography.bodySmall, color = InkColors.inkLight)
            Text("法力 ${skill.manaCost}", style = InkTypography.bodySmall, color = InkColors.azure)
            Text("冷却 ${skill.cooldown}回合", style = InkTypography.bodySmall, color = InkColors.inkLight)
        }
        Spacer(Modifier.height(8.dp))
        Text(skill.description, style = InkTypography.bodyMedium, color = InkColors.inkLight)
        // An empty effects list skips both the spacer and the heading, so the card does not show a
        // heading with nothing under it.
        if (skill.effects.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("效果：", style = InkTypography.labelLarge, color = InkColors.ink)
            skill.effects.forEach { effect ->
                EffectRow(effect)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkButton("学习", onClick = onLearn, variant = InkButtonVariant.PRIMARY, modifier = Modifier.weight(1f))
            InkButton("放弃", onClick = onDiscard, variant = InkButtonVariant.GHOST, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Same layout as PreviewSkillCard, except the detail row shows only the grade badge and the
 * required realm, because a technique has no element, mana cost or cooldown shown here.
 */
@Composable
private fun PreviewTechniqueCard(technique: Technique, onLearn: () -> Unit, onDiscard: () -> Unit) {
    InkCard {
        Text(technique.name, style = InkTypography.titleMedium, color = gradeColor(technique.grade), fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            GradeBadge(technique.grade)
            Text("需${technique.requiredRealm.label}", style = InkTypography.bodySmall, color = InkColors.inkLight)
        }
        Spacer(Modifier.height(8.dp))
        Text(technique.description, style = InkTypography.bodyMedium, color = InkColors.inkLight)
        if (technique.effects.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("效果：", style = InkTypography.labelLarge, color = InkColors.ink)
            technique.effects.forEach { effect -> EffectRow(effect) }
        }
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkButton("学习", onClick = onLearn, variant = InkButtonVariant.PRIMARY, modifier = Modifier.weight(1f))
            InkButton("放弃", onClick = onDiscard, variant = InkButtonVariant.GHOST, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * One bullet line per effect, indented 8dp, with the text taken from buildEffectDescription.
 */
@Composable
private fun EffectRow(effect: EffectConfig) {
    val desc = buildEffectDescription(effect)
    Row(modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 2.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text("· ", style = InkTypography.bodySmall, color = InkColors.cinnabar)
        Text(desc, style = InkTypography.bodySmall, color = InkColors.inkLight)
    }
}

/** 根据效果类型和参数构建描述文本 */
private fun buildEffectDescription(effect: EffectConfig): String {
    // A null params map is treated as empty, so every lookup below yields null and each branch
    // falls back to its bare label.
    val params = effect.params ?: emptyMap()
    // Effect types without a branch here fall through to else and show effect.type.label with no
    // parameters.
    return when (effect.type) {
        EffectType.DAMAGE -> {
            // Values pass through toString before parsing, so both numeric values and numeric
            // strings are accepted; anything that does not parse becomes null and its part is left
            // out. For example, multiplier 1.5 and hits 3 gives the damage label, then " x1.5",
            // then " 3连击"; hits 1 adds nothing.
            val mult = params["multiplier"]?.toString()?.toFloatOrNull()
            val element = params["element"]?.toString()
            val hits = params["hits"]?.toString()?.toIntOrNull()
            buildString {
                append("伤害")
                if (mult != null) append(" x$mult")
                if (element != null) append(" (${element}属性）")
                if (hits != null && hits > 1) append(" ${hits}连击")
            }
        }
        EffectType.HEAL -> {
            val mult = params["multiplier"]?.toString()?.toFloatOrNull()
            buildString { append("治疗"); if (mult != null) append(" x$mult") }
        }
        EffectType.ADD_BUFF -> {
            val buffId = params["buffId"]?.toString()
            val chance = params["chance"]?.toString()?.toFloatOrNull()
            buildString {
                // A missing buffId passes an empty string to buffIdToChinese, so the text depends
                // on how that function handles an empty id.
                append("施加${buffIdToChinese(buffId ?: "")}")
                // chance is a fraction, multiplied by 100 and truncated by toInt, so 0.5 shows as
                // 50%; the percentage is added only when chance parses.
                if (chance != null) append(" (${(chance * 100).toInt()}%概率)")
            }
        }
        EffectType.STAT_MODIFIER -> {
            val stat = params["stat"]?.toString()
            val value = params["value"]?.toString()?.toFloatOrNull()
            val modType = params["modType"]?.toString()
            buildString {
                append(statToChinese(stat ?: ""))
                // With modType "percent" the value is read as a fraction, so 0.1 shows as 10%. Any
                // other or missing modType shows the raw value truncated toward zero, so 12.7
                // shows as 12.
                if (modType == "percent" && value != null) append(" ${(value * 100).toInt()}%")
                else if (value != null) append(" ${value.toInt()}")
            }
        }
        EffectType.SHIELD -> {
            val mult = params["multiplier"]?.toString()?.toFloatOrNull()
            buildString { append("护盾"); if (mult != null) append(" x$mult") }
        }
        EffectType.DAMAGE_REDUCTION -> {
            val reduction = params["reduction"]?.toString()?.toFloatOrNull()
            // This branch and the amplify, regen, ratio and dispel-chance branches below use the
            // same fraction-to-percent truncation as chance, so 0.25 shows as 25%.
            buildString { append("减伤"); if (reduction != null) append(" ${(reduction * 100).toInt()}%") }
        }
        // Unlike the other branches this always writes the plus sign, so with both params missing
        // the result is the fixed label text followed by a trailing plus and no number.
        EffectType.ELEMENT_DAMAGE_BONUS -> {
            val element = params["element"]?.toString()
            val bonus = params["bonus"]?.toString()?.toFloatOrNull()
            "${element ?: ""}属性伤害+${if (bonus != null) "${(bonus * 100).toInt()}%" else ""}"
        }
        EffectType.HEAL_AMPLIFY -> {
            val amplify = params["amplify"]?.toString()?.toFloatOrNull()
            buildString { append("治疗增幅"); if (amplify != null) append(" ${(amplify * 100).toInt()}%") }
        }
        EffectType.MANA_REGEN -> {
            val regen = params["regen"]?.toString()?.toFloatOrNull()
            buildString { append("法力回复"); if (regen != null) append(" ${(regen * 100).toInt()}%") }
        }
        EffectType.LIFE_STEAL -> {
            val ratio = params["ratio"]?.toString()?.toFloatOrNull()
            buildString { append("生命偷取"); if (ratio != null) append(" ${(ratio * 100).toInt()}%") }
        }
        EffectType.REFLECT_DAMAGE -> {
            val ratio = params["ratio"]?.toString()?.toFloatOrNull()
            buildString { append("伤害反弹"); if (ratio != null) append(" ${(ratio * 100).toInt()}%") }
        }
        EffectType.DISPEL -> {
            val chance = params["chance"]?.toString()?.toFloatOrNull()
            buildString {
                append("驱散")
                if (chance != null) append(" (${(chance * 100).toInt()}%概率)")
            }
        }
        else -> effect.type.label
    }
}

/**
 * Drawn as a tinted chip: the background is the grade colour at 15% alpha and the text the full
 * colour. Clipping comes before background, so the tint follows the 2dp rounded corners.
 */
@Composable
private fun GradeBadge(grade: SkillGrade) {
    Text(
        text = grade.label,
        modifier = Modifier.clip(RoundedCornerShape(2.dp))
            .background(gradeColor(grade).copy(alpha = 0.15f)).padding(horizontal = 6.dp, vertical = 2.dp),
        style = InkTypography.labelSmall, color = gradeColor(grade),
    )
}

/**
 * Used as an expression with no else branch, so it compiles only while every SkillGrade is listed;
 * adding a grade requires a case here. The DIVINE, IMMORTAL and HEAVEN grades share one colour, so
 * only GradeBadge's label text tells them apart.
 */
private fun gradeColor(grade: SkillGrade): Color = when (grade) {
    SkillGrade.DIVINE_HIGH, SkillGrade.DIVINE_MID, SkillGrade.DIVINE_LOW -> InkColors.cinnabar
    SkillGrade.IMMORTAL_HIGH, SkillGrade.IMMORTAL_MID, SkillGrade.IMMORTAL_LOW -> InkColors.cinnabar
    SkillGrade.HEAVEN_HIGH, SkillGrade.HEAVEN_MID, SkillGrade.HEAVEN_LOW -> InkColors.cinnabar
    SkillGrade.EARTH_HIGH, SkillGrade.EARTH_MID, SkillGrade.EARTH_LOW -> InkColors.gold
    SkillGrade.MYSTIC_HIGH, SkillGrade.MYSTIC_MID, SkillGrade.MYSTIC_LOW -> InkColors.purple
    SkillGrade.YELLOW_HIGH, SkillGrade.YELLOW_MID, SkillGrade.YELLOW_LOW -> InkColors.jade
}
