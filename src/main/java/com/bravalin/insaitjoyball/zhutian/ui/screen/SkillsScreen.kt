/*
 * Shows two tabbed lists, one of skills and one of techniques, both taken from SkillsViewModel,
 * and lets the user open either kind in a detail dialog and forget it after a confirmation.
 * SkillsScreen observes the view model's LiveData and keeps its selection state in local
 * remembered variables. The forget path runs in order: the detail dialog's button records a
 * ForgetTarget, the confirm dialog then calls the matching forget method on the model, and
 * afterwards every selection is cleared. Cards and dialogs share gradeColor and GradeBadgeSmall
 * for tier colouring. buildEffectDescription turns each effect's loosely typed params map into one
 * text line.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.SkillsViewModel

/**
 * Hosts the whole screen. The list content sits inside the Scaffold, while the detail and confirm
 * dialogs are composed after it and are driven only by the nullable selection variables and the
 * confirm flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkillsScreen(
    navController: NavController,
    model: SkillsViewModel = viewModel()
) {
    // These are plain remember states, so the tab and any open dialog reset whenever this
    // composable leaves composition.
    var tab by remember { mutableIntStateOf(0) }
    var selectedSkill by remember { mutableStateOf<Skill?>(null) }
    var selectedTechnique by remember { mutableStateOf<Technique?>(null) }
    var showForgetConfirm by remember { mutableStateOf(false) }
    // This holds the item the confirm dialog acts on. It is set together with showForgetConfirm,
    // and both must be non-null or true for the confirmation to show.
    var forgetTarget by remember { mutableStateOf<ForgetTarget?>(null) }

    // The empty-list initial values let both lists render blank until the LiveData emits. The
    // message has no initial value, so it starts as null.
    val skills by model.skills.observeAsState(emptyList())
    val techniques by model.techniques.observeAsState(emptyList())
    val message by model.message.observeAsState()

    // The Unit key runs loadSkills once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.loadSkills() }

    val tabs = listOf("技能", "功法")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("技能与法力", color = InkColors.paper) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Text("←", color = InkColors.paper)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = InkColors.ink
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(12.dp)
        ) {
            // Shows only the part of message before its first "/", or the whole message if it has
            // no slash. When message is still null, the label is left empty.
            Text("法力: ${message?.let { "${it.substringBefore("/")}" } ?: ""}", color = InkColors.gold, fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp))

            TabRow(selectedTabIndex = tab) {
                tabs.forEachIndexed { i, t ->
                    Tab(selected = tab == i, onClick = { tab = i }, text = { Text(t) })
                }
            }
            Spacer(Modifier.height(8.dp))
            // Tab index 0 shows skills, and any other index shows techniques.
            if (tab == 0) {
                LazyColumn {
                    // No key is passed to items, so the rows are tracked by their position in the
                    // list.
                    items(skills) { skill ->
                        SkillItemCard(skill = skill, onClick = { selectedSkill = skill })
                    }
                }
            } else {
                LazyColumn {
                    items(techniques) { technique ->
                        TechniqueItemCard(technique = technique, onClick = { selectedTechnique = technique })
                    }
                }
            }
        }
    }

    // Skill detail dialog
    selectedSkill?.let { skill ->
        SkillDetailDialog(skill = skill, onDismiss = { selectedSkill = null }, onForget = {
            forgetTarget = ForgetTarget.Skill(skill.id)
            showForgetConfirm = true
        })
    }

    // Technique detail dialog
    selectedTechnique?.let { technique ->
        TechniqueDetailDialog(technique = technique, onDismiss = { selectedTechnique = null }, onForget = {
            forgetTarget = ForgetTarget.Technique(technique.id)
            showForgetConfirm = true
        })
    }

    // Forget confirmation
    if (showForgetConfirm && forgetTarget != null) {
        // Confirming dispatches on the target's type and then clears every selection, which also
        // closes the detail dialog underneath. Dismissing clears only the confirm state, so the
        // detail dialog stays open.
        InkDialog(
            title = "确认遗忘",
            onDismiss = { showForgetConfirm = false; forgetTarget = null },
            confirmText = "遗忘",
            onConfirm = {
                when (val t = forgetTarget) {
                    is ForgetTarget.Skill -> model.forgetSkill(t.id)
                    is ForgetTarget.Technique -> model.forgetTechnique(t.id)
                    // The outer null check cannot smart-cast a delegated var, so t is still
                    // nullable here and the null case has to be spelled out.
                    null -> {}
                }
                showForgetConfirm = false
                forgetTarget = null
                selectedSkill = null
                selectedTechnique = null
            }
        ) {
            Text("法力有限，遗忘后该技能/功法将永久消失", color = InkColors.cinnabar, fontSize = 14.sp)
            Spacer(Modifier.height(4.dp))
            Text("确定要遗忘吗？", color = InkColors.inkLight, fontSize = 13.sp)
        }
    }
}

/**
 * Shows one skill row: an initial badge, the name and grade, and an aligned column of element,
 * mana cost and cooldown. Tapping the row calls onClick, which selects the skill.
 */
@Composable
private fun SkillItemCard(skill: Skill, onClick: () -> Unit) {
    InkCard(onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge tints the grade colour at 0.2 alpha behind the first character of the
            // name. An empty name leaves the badge blank, because take(1) then returns an empty
            // string.
            Box(
                modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
                    .background(gradeColor(skill.grade).copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                Text(skill.name.take(1), color = gradeColor(skill.grade), fontWeight = FontWeight.Bold, style = InkTypography.labelLarge)
            }
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(skill.name, color = gradeColor(skill.grade), fontWeight = FontWeight.Medium, style = InkTypography.bodyMedium)
                Text(skill.grade.label, color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("${skill.element.label}属性）", color = InkColors.inkLight, style = InkTypography.bodySmall)
                Text("法力 ${skill.manaCost}", color = InkColors.azure, style = InkTypography.bodySmall)
                // The row omits a zero cooldown, but SkillDetailDialog always prints the cooldown
                // line.
                if (skill.cooldown > 0) Text("冷却 ${skill.cooldown}回合", color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
        }
    }
}

/**
 * A technique row shows the name coloured by grade, a small grade badge and the description.
 * Unlike the skill card, it has no cost or cooldown column.
 */
@Composable
private fun TechniqueItemCard(technique: Technique, onClick: () -> Unit) {
    InkCard(onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(technique.name, color = gradeColor(technique.grade), fontWeight = FontWeight.Medium, style = InkTypography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    GradeBadgeSmall(technique.grade)
                }
                Text(technique.description, color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
        }
    }
}

/**
 * Long effect lists stay reachable because the column scrolls. The forget button only calls
 * onForget, which in SkillsScreen opens the confirmation. This dialog is closed through onDismiss,
 * or when SkillsScreen clears the selection after a confirmed forget.
 */
@Composable
private fun SkillDetailDialog(skill: Skill, onDismiss: () -> Unit, onForget: () -> Unit) {
    InkDialog(title = skill.name, onDismiss = onDismiss) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                GradeBadgeSmall(skill.grade)
                Spacer(Modifier.width(8.dp))
                Text("${skill.element.label}属性）", color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
            Text("法力消耗：${skill.manaCost}", color = InkColors.azure, style = InkTypography.bodyMedium)
            Text("冷却：${skill.cooldown}回合", color = InkColors.ink, style = InkTypography.bodyMedium)
            InkDivider()
            Text(skill.description, color = InkColors.inkLight, style = InkTypography.bodyMedium)
            // The "效果" header and its rows appear only when the skill has at least one effect.
            if (skill.effects.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text("效果：", color = InkColors.ink, style = InkTypography.labelLarge)
                skill.effects.forEach { EffectRow(it) }
            }
            Spacer(Modifier.height(8.dp))
            InkButton(text = "遗忘", onClick = onForget, variant = InkButtonVariant.DANGER)
        }
    }
}

/**
 * This mirrors SkillDetailDialog but shows the required realm label in place of mana cost and
 * cooldown.
 */
@Composable
private fun TechniqueDetailDialog(technique: Technique, onDismiss: () -> Unit, onForget: () -> Unit) {
    InkDialog(title = technique.name, onDismiss = onDismiss) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                GradeBadgeSmall(technique.grade)
                Spacer(Modifier.width(8.dp))
                Text("需${technique.requiredRealm.label}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
            InkDivider()
            Text(technique.description, color = InkColors.inkLight, style = InkTypography.bodyMedium)
            if (technique.effects.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text("效果：", color = InkColors.ink, style = InkTypography.labelLarge)
                technique.effects.forEach { EffectRow(it) }
            }
            Spacer(Modifier.height(8.dp))
            InkButton(text = "遗忘", onClick = onForget, variant = InkButtonVariant.DANGER)
        }
    }
}

/**
 * Prints one effect as a cinnabar bullet followed by the text from buildEffectDescription.
 */
@Composable
private fun EffectRow(effect: EffectConfig) {
    val desc = buildEffectDescription(effect)
    Row(modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("· ", color = InkColors.cinnabar, style = InkTypography.bodySmall)
        Text(desc, color = InkColors.inkLight, style = InkTypography.bodySmall)
    }
}

/**
 * Each parameter is read with toString and then parsed, so a value stored as a number or as a
 * numeric string both work. A missing or unparsable value is treated as absent, and its part of
 * the text is left out. Null params behave like an empty map, so every branch falls back to its
 * bare label.
 */
private fun buildEffectDescription(effect: EffectConfig): String {
    val p = effect.params ?: emptyMap<String, Any>()
    return when (effect.type) {
        EffectType.DAMAGE -> {
            // For example, multiplier 1.5 with hits 3 gives "伤害 x1.5 3连击", with the element part
            // inserted between them only when an element is present.
            val mult = p["multiplier"]?.toString()?.toFloatOrNull()
            val elem = p["element"]?.toString()
            val hits = p["hits"]?.toString()?.toIntOrNull()
            buildString {
                append("伤害")
                if (mult != null) append(" x$mult")
                if (elem != null) append(" (${elem}属性）")
                // A single hit (hits 1) or an unparsable hits value adds no combo suffix.
                if (hits != null && hits > 1) append(" ${hits}连击")
            }
        }
        EffectType.HEAL -> {
            val mult = p["multiplier"]?.toString()?.toFloatOrNull()
            "治疗" + (if (mult != null) " x$mult" else "")
        }
        EffectType.ADD_BUFF -> {
            val buffId = p["buffId"]?.toString()
            val chance = p["chance"]?.toString()?.toFloatOrNull()
            buildString {
                // A missing buffId is passed to buffIdToChinese as an empty string rather than
                // skipping the call.
                append("施加${buffIdToChinese(buffId ?: "")}")
                // The fraction becomes a percentage by truncating, so a chance of 0.25 shows "25%"
                // and a chance of 0.129 shows "12%".
                if (chance != null) append(" (${(chance * 100).toInt()}%概率)")
            }
        }
        EffectType.STAT_MODIFIER -> {
            // The stat name is read from "stat" first, then from "attribute", and falls back to an
            // empty string.
            val stat = p["stat"]?.toString() ?: p["attribute"]?.toString() ?: ""
            val value = p["value"]?.toString()?.toFloatOrNull()
            val modType = p["modType"]?.toString()
            val statName = statToChinese(stat)
            buildString {
                append(statName)
                // Only a modType of exactly "percent" scales the value by 100. Any other modType
                // truncates the raw value, so 0.2 with "percent" shows "20%", while 12.7 without
                // it shows "12".
                if (modType == "percent" && value != null) append(" ${(value * 100).toInt()}%")
                else if (value != null) append(" ${value.toInt()}")
            }
        }
        EffectType.SHIELD -> {
            val mult = p["multiplier"]?.toString()?.toFloatOrNull()
            "护盾" + (if (mult != null) " x$mult" else "")
        }
        // This and the following ratio-style branches share the same rule: the value is multiplied
        // by 100 and truncated, for example a reduction of 0.3 shows "减伤 30%".
        EffectType.DAMAGE_REDUCTION -> {
            val r = p["reduction"]?.toString()?.toFloatOrNull()
            "减伤" + (if (r != null) " ${(r * 100).toInt()}%" else "")
        }
        EffectType.ELEMENT_DAMAGE_BONUS -> {
            val elem = p["element"]?.toString()
            val b = p["bonus"]?.toString()?.toFloatOrNull()
            "${elem ?: ""}属性伤害+${if (b != null) "${(b * 100).toInt()}%" else ""}"
        }
        EffectType.HEAL_AMPLIFY -> {
            val a = p["amplify"]?.toString()?.toFloatOrNull()
            "治疗增幅" + (if (a != null) " ${(a * 100).toInt()}%" else "")
        }
        EffectType.MANA_REGEN -> {
            val r = p["regen"]?.toString()?.toFloatOrNull()
            "法力回复" + (if (r != null) " ${(r * 100).toInt()}%" else "")
        }
        EffectType.LIFE_STEAL -> {
            val ratio = p["ratio"]?.toString()?.toFloatOrNull()
            "生命偷取" + (if (ratio != null) " ${(ratio * 100).toInt()}%" else "")
        }
        EffectType.REFLECT_DAMAGE -> {
            val ratio = p["ratio"]?.toString()?.toFloatOrNull()
            "伤害反弹" + (if (ratio != null) " ${(ratio * 100).toInt()}%" else "")
        }
        EffectType.DISPEL -> {
            val chance = p["chance"]?.toString()?.toFloatOrNull()
            "驱散" + (if (chance != null) " (${(chance * 100).toInt()}%概率)" else "")
        }
        else -> effect.type.label
    }
}

/**
 * The badge uses the same grade colour at 0.15 alpha as its background, with the label drawn in
 * the full colour.
 */
@Composable
private fun GradeBadgeSmall(grade: SkillGrade) {
    Text(
        text = grade.label,
        modifier = Modifier.clip(RoundedCornerShape(2.dp))
            .background(gradeColor(grade).copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = gradeColor(grade),
        style = InkTypography.labelSmall
    )
}

/**
 * Because this is an expression over the enum with no else branch, it must name every SkillGrade.
 * Adding a new grade therefore fails to compile until that grade is mapped here. The HEAVEN,
 * DIVINE and IMMORTAL tiers all share cinnabar.
 */
private fun gradeColor(grade: SkillGrade): Color = when(grade) {
    SkillGrade.YELLOW_LOW, SkillGrade.YELLOW_MID, SkillGrade.YELLOW_HIGH -> InkColors.jade
    SkillGrade.MYSTIC_LOW, SkillGrade.MYSTIC_MID, SkillGrade.MYSTIC_HIGH -> InkColors.purple
    SkillGrade.EARTH_LOW, SkillGrade.EARTH_MID, SkillGrade.EARTH_HIGH -> InkColors.gold
    SkillGrade.HEAVEN_LOW, SkillGrade.HEAVEN_MID, SkillGrade.HEAVEN_HIGH -> InkColors.cinnabar
    SkillGrade.DIVINE_LOW, SkillGrade.DIVINE_MID, SkillGrade.DIVINE_HIGH -> InkColors.cinnabar
    SkillGrade.IMMORTAL_LOW, SkillGrade.IMMORTAL_MID, SkillGrade.IMMORTAL_HIGH -> InkColors.cinnabar
}
