/*
 * Shows the player's learned techniques: it asks TechniquesViewModel to load them once, then
 * renders a loading text, an empty-state card or a scrollable list, depending on the loading flag
 * and the list. Tapping a card stores it in selectedTechnique, which opens a detail dialog with
 * grade, required realm, description and effects. Its forget button sets forgetTargetId and
 * showForgetDialog, and confirming calls viewModel.forgetTechnique and clears all three pieces of
 * state so both dialogs close. buildEffectDescription turns each effect's loosely typed params map
 * into a short line of text, and gradeColor maps each grade tier to a theme color.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.buffIdToChinese
import com.bravalin.insaitjoyball.zhutian.data.model.statToChinese
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.TechniqueDisplay
import com.bravalin.insaitjoyball.zhutian.viewmodel.TechniquesViewModel

/**
 * Techniques screen -- displays learned cultivation techniques.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechniquesScreen(
    navController: NavController,
    viewModel: TechniquesViewModel = viewModel()
) {
    // The screen observes LiveData as Compose state, so any new list, loading flag or message the
    // view model posts recomposes the screen.
    val techniques by viewModel.techniques.observeAsState(initial = emptyList())
    val isLoading by viewModel.isLoading.observeAsState(initial = false)
    val message by viewModel.message.observeAsState(initial = null)
    // These three remembered values drive the dialogs; forgetTargetId holds the id apart from
    // selectedTechnique, so the confirmation knows what to forget even though the detail dialog
    // only passes it through a callback.
    var selectedTechnique by remember { mutableStateOf<TechniqueDisplay?>(null) }
    var showForgetDialog by remember { mutableStateOf(false) }
    var forgetTargetId by remember { mutableStateOf<String?>(null) }

    // The Unit key runs the load once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadTechniques()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "功 法",
                        color = InkColors.paper,
                        style = InkTypography.titleLarge.copy(fontWeight = FontWeight.Bold)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The content description gives the back icon a spoken label for
                        // accessibility services.
                        Icon(Icons.Outlined.ArrowBack, contentDescription = "返回", tint = InkColors.paper)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = InkColors.ink)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(paddingValues)
        ) {
            // Message
            message?.let { msg ->
                InkCard(modifier = Modifier.padding(16.dp)) {
                    // A non-null message is drawn in a card above the content and stays until the
                    // view model posts null.
                    Text(
                        text = msg,
                        style = InkTypography.bodyMedium
                    )
                }
            }

            // The loading text replaces the content only while the list is still empty; a reload
            // with items already present keeps the list visible.
            if (isLoading && techniques.isEmpty()) {
                // weight(1f) makes this box take the Column's remaining height, so the loading
                // text sits centred below any message card.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "加载中..",
                        style = InkTypography.bodyMedium,
                        color = InkColors.inkLight
                    )
                }
            } else if (techniques.isEmpty()) {
                // This box also takes the remaining height, so the empty-state card is centred in
                // the free space.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // The empty state appears when loading has finished, or never started, and the
                    // list is empty.
                    InkCard {
                        Text(
                            text = "暂未习得功法。古籍残卷中藏有神功，需自行探索。",
                            style = InkTypography.bodyMedium,
                            color = InkColors.inkLight,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            } else {
                // weight(1f) bounds the LazyColumn to the space left under the message card, which
                // a lazy list needs to scroll.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items are keyed by technique id so Compose keeps each row's identity when
                    // the list changes; LazyColumn requires these keys to be unique and fails on
                    // duplicates.
                    items(
                        count = techniques.size,
                        key = { index -> techniques[index].id }
                    ) { index ->
                        TechniqueItemCard(
                            display = techniques[index],
                            onClick = { selectedTechnique = techniques[index] }
                        )
                    }
                }
            }
        }
    }

    // Technique detail dialog
    selectedTechnique?.let { technique ->
        TechniqueDetailDialog(
            technique = technique,
            onDismiss = { selectedTechnique = null },
            onForget = {
                forgetTargetId = technique.id
                showForgetDialog = true
            }
        )
    }

    // Forget confirmation
    if (showForgetDialog && forgetTargetId != null) {
        // The dialog needs both the flag and a non-null id; dismissing clears both but leaves
        // selectedTechnique, so the detail dialog is still open afterwards.
        InkDialog(
            title = "确认遗忘",
            confirmText = "遗忘",
            onDismiss = {
                showForgetDialog = false
                forgetTargetId = null
            },
            onConfirm = {
                forgetTargetId?.let { id ->
                    viewModel.forgetTechnique(id)
                    // All three state values are reset after the forget request, so the
                    // confirmation and the detail dialog close together.
                    showForgetDialog = false
                    forgetTargetId = null
                    selectedTechnique = null
                }
            }
        ) {
            // The warning text tells the player that forgetting lowers cultivation, removes all
            // effects and cannot be undone.
            Text(
                text = "确定要遗忘此功法？遗忘后修为将减少，且所有效果将移除。此操作不可撤销。",
                style = InkTypography.bodyMedium
            )
        }
    }
}

/**
 * Technique list item card.
 */
@Composable
private fun TechniqueItemCard(
    display: TechniqueDisplay,
    onClick: () -> Unit
) {
    // The whole card is clickable through InkCard's onClick, which the caller uses to open the
    // detail dialog.
    InkCard(
        onClick = onClick
    ) {
        // The row shows a grade-tinted icon tile, a column with name, badge and short description
        // taking the spare width, and the required realm on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Technique icon
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        gradeColor(display.grade).copy(alpha = 0.2f)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The tile shows the first character of the name in the grade color; an empty name
                // leaves the tile blank.
                Text(
                    text = display.name.take(1),
                    style = InkTypography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = gradeColor(display.grade)
                )
            }

            // weight(1f) lets the text column fill the space between the icon and the realm label,
            // so a long name pushes against the label instead of off-screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = display.name,
                        style = InkTypography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                        color = gradeColor(display.grade)
                    )
                    // An 8 dp gap separates the name from its grade badge.
                    Spacer(modifier = Modifier.width(8.dp))
                    GradeBadgeSmall(grade = display.grade)
                }
                // Descriptions longer than 30 characters are cut and marked with "...": a
                // 45-character text shows its first 30 plus the dots, while one of exactly 30 is
                // shown whole with no dots.
                Text(
                    text = display.description.take(30) + if (display.description.length > 30) "..." else "",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkLight
                )
            }
            // The "需" prefix is followed by the required realm label supplied by TechniqueDisplay.
            Text(
                text = "需${display.requiredRealmLabel}",
                style = InkTypography.bodySmall,
                color = InkColors.inkFaint
            )
        }
    }
}

/**
 * Technique detail dialog with full info.
 */
@Composable
private fun TechniqueDetailDialog(
    technique: TechniqueDisplay,
    onDismiss: () -> Unit,
    onForget: () -> Unit
) {
    InkDialog(
        title = technique.name,
        onDismiss = onDismiss
    ) {
        // The dialog body scrolls vertically so a long description or effect list still fits
        // inside the dialog.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Grade + Required Realm
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The detail dialog reuses the same small grade badge and realm label as the list
                // card.
                GradeBadgeSmall(grade = technique.grade)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "需${technique.requiredRealmLabel}",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkLight
                )
            }

            // A divider separates the grade and realm header from the description.
            InkDivider()

            // Description
            Text(
                text = technique.description,
                style = InkTypography.bodyMedium,
                color = InkColors.inkLight
            )

            // Effects
            if (technique.effects.isNotEmpty()) {
                // The effects heading and rows are drawn only when the technique has at least one
                // effect.
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "效果：",
                    style = InkTypography.labelLarge,
                    color = InkColors.ink
                )
                // Each effect gets its own row, in the order the list holds them.
                for (effect in technique.effects) {
                    EffectRow(effect = effect)
                }
            }

            // The forget button only reports the click through onForget; the caller opens a
            // confirmation instead of forgetting at once.
            Spacer(modifier = Modifier.height(8.dp))

            // Forget button
            InkButton(
                text = "遗忘功法",
                onClick = onForget,
                variant = InkButtonVariant.DANGER
            )
        }
    }
}

/**
 * Single effect row.
 */
@Composable
private fun EffectRow(effect: EffectConfig) {
    // The text is rebuilt on every recomposition from the effect's params; nothing is cached.
    val effectText = buildEffectDescription(effect)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A cinnabar dot marks each effect line as a bullet.
        Text(
            text = "· ",
            style = InkTypography.bodySmall,
            color = InkColors.cinnabar
        )
        Text(
            text = effectText,
            style = InkTypography.bodySmall,
            color = InkColors.inkLight
        )
    }
}

/**
 * Translate attribute enum to Chinese label.
 */
private fun translateStat(stat: String): String {
    // statToChinese does the mapping; when an effect has neither a stat nor an attribute key, it
    // receives an empty string.
    return statToChinese(stat)
}

/**
 * Build effect description from effect data.
 */
private fun buildEffectDescription(effect: EffectConfig): String {
    // A null params map is treated as empty, so every branch falls back to its bare label without
    // numbers.
    val params = effect.params ?: emptyMap()
    // Each known effect type reads only its own keys; a key that is missing or does not parse is
    // left out of the text instead of failing.
    return when (effect.type) {
        EffectType.DAMAGE -> {
            // Values are read via toString and then parsed, so numbers and numeric strings both
            // work: an Int 2 becomes "2", parses to 2.0f and shows as " x2.0".
            val multiplier = params["multiplier"]?.toString()?.toFloatOrNull()
            val element = params["element"]?.toString()
            val hits = params["hits"]?.toString()?.toIntOrNull()
            buildString {
                append("伤害")
                if (multiplier != null) append(" x$multiplier")
                if (element != null) append(" (${element}属性)")
                // The hit count is appended only when above one; for multiplier 1.5 and hits 3 the
                // text is "伤害 x1.5 3连击", plus an element note if present.
                if (hits != null && hits > 1) append(" ${hits}连击")
            }
        }
        EffectType.HEAL -> {
            val multiplier = params["multiplier"]?.toString()?.toFloatOrNull()
            "治疗" + (if (multiplier != null) " x$multiplier" else "")
        }
        EffectType.ADD_BUFF -> {
            val buffId = params["buffId"]?.toString()
            val chance = params["chance"]?.toString()?.toFloatOrNull()
            buildString {
                // The buff name comes from buffIdToChinese, and the chance is shown as a whole
                // percent.
                append("施加${buffIdToChinese(buffId ?: "")}")
                // Chance is a 0–1 fraction scaled by 100 and truncated, not rounded: 0.335 shows
                // as 33%.
                if (chance != null) append(" (${(chance * 100).toInt()}%概率)")
            }
        }
        EffectType.STAT_MODIFIER -> {
            // The stat name is read from "stat" first, then "attribute", then an empty string.
            val stat = params["stat"]?.toString()
                ?: params["attribute"]?.toString() ?: ""
            val value = params["value"]?.toString()?.toFloatOrNull()
            val modType = params["modType"]?.toString()
            val statLabel = translateStat(stat)
            buildString {
                append(statLabel)
                // With modType "percent" the value is a fraction: 0.15 shows as 15% and -0.1 as
                // -10%; any other modType shows the value truncated to an integer, so 12.7 shows
                // as 12.
                if (modType == "percent" && value != null) {
                    append(" ${(value * 100).toInt()}%")
                } else if (value != null) {
                    append(" ${value.toInt()}")
                }
            }
        }
        // The shield multiplier is formatted like the damage and heal multipliers.
        EffectType.SHIELD -> {
            val multiplier = params["multiplier"]?.toString()?.toFloatOrNull()
            "护盾" + (if (multiplier != null) " x$multiplier" else "")
        }
        EffectType.DAMAGE_REDUCTION -> {
            // The reduction is a fraction shown as a truncated percent: 0.25 shows as 25%.
            val reduction = params["reduction"]?.toString()?.toFloatOrNull()
            "减伤" + (if (reduction != null) " ${(reduction * 100).toInt()}%" else "")
        }
        EffectType.ELEMENT_DAMAGE_BONUS -> {
            val element = params["element"]?.toString()
            val bonus = params["bonus"]?.toString()?.toFloatOrNull()
            "${element ?: ""}属性伤害+${if (bonus != null) "${(bonus * 100).toInt()}%" else ""}"
        }
        EffectType.HEAL_AMPLIFY -> {
            // The amplify, regen and ratio branches below all share this pattern: a fraction
            // scaled by 100, truncated and appended as a percent.
            val amplify = params["amplify"]?.toString()?.toFloatOrNull()
            "治疗增幅" + (if (amplify != null) " ${(amplify * 100).toInt()}%" else "")
        }
        EffectType.MANA_REGEN -> {
            val regen = params["regen"]?.toString()?.toFloatOrNull()
            "法力回复" + (if (regen != null) " ${(regen * 100).toInt()}%" else "")
        }
        EffectType.LIFE_STEAL -> {
            val ratio = params["ratio"]?.toString()?.toFloatOrNull()
            "生命偷取" + (if (ratio != null) " ${(ratio * 100).toInt()}%" else "")
        }
        EffectType.REFLECT_DAMAGE -> {
            val ratio = params["ratio"]?.toString()?.toFloatOrNull()
            "伤害反弹" + (if (ratio != null) " ${(ratio * 100).toInt()}%" else "")
        }
        // Dispel chance uses the same bracketed percent format as the buff chance.
        EffectType.DISPEL -> {
            val chance = params["chance"]?.toString()?.toFloatOrNull()
            "驱散" + (if (chance != null) " (${(chance * 100).toInt()}%概率)" else "")
        }
        else -> effect.type.label
    }
}

/**
 * The badge tints its background with the grade color at 15% alpha, lighter than the 20% used for
 * the list's icon tile.
 */
@Composable
private fun GradeBadgeSmall(grade: SkillGrade) {
    Text(
        text = grade.label,
        style = InkTypography.labelSmall,
        color = gradeColor(grade),
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(gradeColor(grade).copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/**
 * The when has no else branch, so it must list every SkillGrade entry; adding a grade without a
 * case here stops compilation.
 */
private fun gradeColor(grade: SkillGrade): Color {
    return when (grade) {
        // The divine, immortal and heaven tiers all map to cinnabar; only the lower three tiers
        // each get their own color.
        SkillGrade.DIVINE_HIGH, SkillGrade.DIVINE_MID, SkillGrade.DIVINE_LOW ->
            InkColors.cinnabar
        SkillGrade.IMMORTAL_HIGH, SkillGrade.IMMORTAL_MID, SkillGrade.IMMORTAL_LOW ->
            InkColors.cinnabar
        SkillGrade.HEAVEN_HIGH, SkillGrade.HEAVEN_MID, SkillGrade.HEAVEN_LOW ->
            InkColors.cinnabar
        SkillGrade.EARTH_HIGH, SkillGrade.EARTH_MID, SkillGrade.EARTH_LOW ->
            InkColors.gold
        SkillGrade.MYSTIC_HIGH, SkillGrade.MYSTIC_MID, SkillGrade.MYSTIC_LOW ->
            InkColors.purple
        SkillGrade.YELLOW_HIGH, SkillGrade.YELLOW_MID, SkillGrade.YELLOW_LOW ->
            InkColors.jade
    }
}
