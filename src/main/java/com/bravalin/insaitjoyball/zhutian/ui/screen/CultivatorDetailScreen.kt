/*
 * Renders the character detail page. It reads the cultivator, computed attributes, learned skills
 * and techniques, equipped artifacts, title and a one-shot message from CultivatorDetailViewModel
 * as LiveData-backed Compose state, and lays them out as a scrolling column of ink-styled cards. A
 * launched effect triggers loading once, and until a cultivator arrives the screen shows only a
 * prompt to create one. Spiritual roots and pre-heaven fates are stored as JSON strings on the
 * cultivator and are parsed here with Gson. Card buttons call back into the view model to unequip,
 * forget or rename, and the reincarnation dialog resets the navigation stack to the creation
 * route.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import android.widget.Toast
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Artifact
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.bravalin.insaitjoyball.zhutian.viewmodel.CultivatorDetailViewModel
import com.google.gson.reflect.TypeToken

/**
 * Entry composable for the detail route. The view model defaults to the one scoped by viewModel(),
 * so a caller can pass its own. Most cards receive plain values; the artifact, technique and skill
 * cards also receive the view model so they can send removal actions.
 */
@Composable
fun CultivatorDetailScreen(
    navController: NavController,
    viewModel: CultivatorDetailViewModel = viewModel()
) {
    // LiveData starts with no value, so the given initial values apply until the first emission.
    // The three lists start empty and the title starts as "", while cultivator, attrs and message
    // start as null.
    val cultivator by viewModel.cultivator.observeAsState()
    val attrs by viewModel.computedAttrs.observeAsState()
    val skills by viewModel.learnedSkills.observeAsState(emptyList())
    val techniques by viewModel.learnedTechniques.observeAsState(emptyList())
    val artifacts by viewModel.equippedArtifacts.observeAsState(emptyList())
    val title by viewModel.title.observeAsState("")
    val message by viewModel.message.observeAsState()

    // Dialog visibility and the draft title are held with remember, so they survive recomposition
    // but not leaving this screen. The draft is copied from the current title only when the title
    // text is tapped.
    var showRename by remember { mutableStateOf(false) }
    var showReincarnate by remember { mutableStateOf(false) }
    var editingTitle by remember { mutableStateOf("") }

    // Keyed on Unit, so the load runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCultivator()
    }

    val context = LocalContext.current
    // Show, then clear any pending message
    LaunchedEffect(message) {
        // Each new message value restarts this effect, which shows it as a toast and then clears
        // it. Clearing sets it back to null, so the rerun that follows does nothing.
        if (message != null) {
            Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT).show()
            viewModel.clearMessage()
        }
    }

    // Copied to a local because a delegated property cannot be smart cast. After the null check, c
    // is a non-null Cultivator for the rest of the function.
    val c = cultivator
    if (c == null) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BackBar(title = "角色详情", onBack = { navController.popBackStack() })
            Text("尚未创建角色", color = InkColors.inkLight, style = InkTypography.bodyLarge)
            Spacer(modifier = Modifier.height(16.dp))
            InkButton(text = "创建角色", onClick = { navController.navigate("create") }, variant = InkButtonVariant.PRIMARY)
        }
        // Returning here skips everything below, including both dialogs, so rename and
        // reincarnation are only reachable once a cultivator exists.
        return
    }

    // Parsed inside remember keyed on the raw JSON, so the list is rebuilt only when that string
    // changes. A null result from Gson or any exception during parsing yields an empty list, which
    // makes the fate card draw nothing.
    val fates = remember(c.preHeavenFatesJson) {
        try {
            JsonHelper.gson.fromJson<List<PreHeavenFate>>(c.preHeavenFatesJson, object : TypeToken<List<PreHeavenFate>>() {}.type)
                ?: emptyList<PreHeavenFate>()
        } catch (_: Exception) { emptyList() }
    }

    // Same parsing rule as the fates: keyed on the JSON string, and a null result or any parse
    // error gives an empty list, so SpiritualRootCard draws nothing.
    val roots = remember(c.spiritualRootsJson) {
        try {
            JsonHelper.gson.fromJson<List<SpiritualRoot>>(c.spiritualRootsJson, object : TypeToken<List<SpiritualRoot>>() {}.type)
                ?: emptyList<SpiritualRoot>()
        } catch (_: Exception) { emptyList() }
    }

    // Scroll is applied before padding so the 16dp inset scrolls with the content. spacedBy puts
    // 12dp between placed children, and cards that return early emit nothing and so add no gap.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("道我真形", color = InkColors.ink, style = InkTypography.titleLarge)

        // Info card
        CultivatorInfoCard(
            cultivator = c,
            titleValue = title ?: "",
            onTitleClick = {
                editingTitle = title ?: ""
                showRename = true
            }
        )

        // Realm card
        RealmCard(cultivator = c)

        // Spiritual root card
        SpiritualRootCard(roots = roots)

        // PreHeavenFate card
        PreHeavenFateCard(fates = fates)

        // Attribute detail card
        val computedAttrs = attrs
        // Attributes come from a separate LiveData, so this card is skipped until they are
        // computed, even when the cultivator is already shown.
        if (computedAttrs != null) {
            AttributeDetailCard(attrs = computedAttrs)
        }

        // Equipped artifacts
        EquippedArtifactsCard(artifacts = artifacts, viewModel = viewModel)

        // Techniques
        TechniquesCard(techniques = techniques, viewModel = viewModel)

        // Skills
        SkillsCard(skills = skills, viewModel = viewModel)

        // Reincarnate button
        InkButton(
            text = "转世重修",
            variant = InkButtonVariant.DANGER,
            onClick = { showReincarnate = true }
        )

        Spacer(modifier = Modifier.height(16.dp))
    }

    // Rename dialog
    if (showRename) {
        // Confirm passes the draft exactly as typed to updateTitle, so an empty draft is sent as
        // an empty title. Dismissing discards the draft, and the next tap reseeds it from the
        // stored title.
        InkDialog(
            title = "修改称号",
            onDismiss = { showRename = false },
            confirmText = "确认",
            onConfirm = {
                viewModel.updateTitle(editingTitle)
                showRename = false
            },
            content = {
                InkInput(
                    value = editingTitle,
                    onValueChange = { editingTitle = it },
                    label = "称号"
                )
            }
        )
    }

    // Reincarnate dialog
    if (showReincarnate) {
        // The view model call is made before navigating. popUpTo("home") with inclusive removes
        // home and everything above it, this screen included, so going back from the creation
        // screen does not return here.
        InkDialog(
            title = "转世重修",
            onDismiss = { showReincarnate = false },
            confirmText = "确认转世",
            onConfirm = {
                viewModel.reincarnate()
                showReincarnate = false
                navController.navigate("create") { popUpTo("home") { inclusive = true } }
            },
            content = {
                Text(
                    "此日轮回，命运重来。\n功名成败浑如梦，往事成烟事已休。\n尔将此身付天道，再入轮回历长征。",
                    color = InkColors.cinnabar,
                    style = InkTypography.bodyMedium
                )
            }
        )
    }
}

/**
 * Shows name, title, gender, age and lifespan. Tapping the title text calls onTitleClick, which
 * the screen uses to open the rename dialog.
 */
@Composable
private fun CultivatorInfoCard(
    cultivator: Cultivator,
    titleValue: String,
    onTitleClick: () -> Unit
) {
    InkCard {
        // A blank name (empty or whitespace only) falls back to a fixed default name instead of an
        // empty heading.
        val display = if (cultivator.name.isBlank()) "道友" else cultivator.name
        Text(display, color = InkColors.ink, style = InkTypography.titleMedium)
        Spacer(modifier = Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("称号：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
            // A blank title shows a placeholder in the faint ink colour and stays clickable, so a
            // first title can be set. A set title is shown in gold.
            Text(
                text = if (titleValue.isNotBlank()) titleValue else "无（点击设置）",
                color = if (titleValue.isNotBlank()) InkColors.gold else InkColors.inkFaint,
                style = InkTypography.bodyMedium,
                modifier = Modifier.clickable { onTitleClick() }
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("性别：${cultivator.gender.label}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("年龄：${cultivator.age}年", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("寿元：${cultivator.lifespan}年", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }
    }
}

@Composable
private fun RealmCard(
    cultivator: Cultivator
) {
    InkCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("境界：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
            RealmBadge(realm = cultivator.realm, stage = cultivator.realmStage)
        }
    }
}

/**
 * Hidden entirely for an empty list, so no empty card appears when the roots JSON failed to parse.
 */
@Composable
private fun SpiritualRootCard(roots: List<SpiritualRoot>) {
    if (roots.isEmpty()) return
    InkCard {
        Text("灵根", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))
        // Null grades are dropped first, then the lowest gradeOrder wins. Example: roots graded
        // TRUE (1) and PSEUDO (3) show TRUE. If every grade is null, the grade row and its spacer
        // are skipped.
        val bestGrade = roots.mapNotNull { it.grade }.minByOrNull { g -> gradeOrder(g) }
        if (bestGrade != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("品级：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                InkBadge(text = bestGrade.label)
            }
            Spacer(modifier = Modifier.height(6.dp))
        }
        // Element labels are listed in the roots' order without deduplication and joined with the
        // Chinese enumeration comma.
        val elements = roots.map { it.element.label }
        if (elements.isNotEmpty()) {
            Text("元素：${elements.joinToString("、")}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }
    }
}

// Lower value means a better grade
private fun gradeOrder(grade: SpiritualRootGrade): Int {
    // Serves as the sort key for choosing the best grade. As a when expression over an enum it
    // must be exhaustive, so adding a SpiritualRootGrade constant will not compile until it is
    // given a rank here.
    return when (grade) {
        SpiritualRootGrade.HEAVEN -> 0
        SpiritualRootGrade.TRUE -> 1
        SpiritualRootGrade.MUTANT -> 2
        SpiritualRootGrade.PSEUDO -> 3
    }
}

@Composable
private fun PreHeavenFateCard(fates: List<PreHeavenFate>) {
    // Hidden when no fates were parsed, matching the spiritual root card.
    if (fates.isEmpty()) return
    InkCard {
        Text("先天命格", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))
        fates.forEach { fate ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(fate.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                Spacer(modifier = Modifier.width(8.dp))
                // Quality and description are optional, and a null one simply omits its badge or
                // text line. For effects, only the label of each effect's type is shown.
                fate.quality?.let { InkBadge(text = it.label, quality = it) }
            }
            fate.description?.let {
                Spacer(modifier = Modifier.height(2.dp))
                Text(it, color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
            if (fate.effects.isNotEmpty()) {
                Spacer(modifier = Modifier.height(2.dp))
                fate.effects.forEach { eff ->
                    Text(eff.type.label, color = InkColors.jade, style = InkTypography.bodySmall)
                }
            }
            // A separator follows every entry that is not equal to the last one, so none trails
            // the final fate. The technique and skill cards use the same rule.
            if (fate != fates.last()) {
                Spacer(modifier = Modifier.height(8.dp))
                InkDivider()
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}

@Composable
private fun AttributeDetailCard(attrs: ComputedAttributes) {
    InkCard {
        Text("根基属性", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))

        // Each row pairs the base value with the final value after bonuses, and the order of this
        // list is the display order.
        val attrList = listOf(
            "体魄" to (attrs.base.vitality to attrs.final.vitality),
            "灵力" to (attrs.base.spirit to attrs.final.spirit),
            "悟性" to (attrs.base.wisdom to attrs.final.wisdom),
            "速度" to (attrs.base.speed to attrs.final.speed),
            "神识" to (attrs.base.willpower to attrs.final.willpower)
        )

        attrList.forEach { (name, values) ->
            val (baseVal, finalVal) = values
            // Only changed attributes get an arrow, the final value and a line of sources.
            // Unchanged ones show the base value alone.
            val hasChange = baseVal != finalVal
            // Row: name fixed-width | base | → final | filler
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 40dp label width keeps the value columns aligned across rows, and the
                // derived rows below use the same width.
                Text(
                    name,
                    modifier = Modifier.width(40.dp),
                    color = InkColors.inkLight,
                    style = InkTypography.bodyMedium
                )
                Text(baseVal.toString(), color = InkColors.ink, style = InkTypography.bodyMedium)
                if (hasChange) {
                    Text("→", color = InkColors.jade, style = InkTypography.bodyMedium)
                    Text(finalVal.toString(), color = InkColors.jade, style = InkTypography.bodyMedium)
                } else {
                    Spacer(modifier = Modifier.width(16.dp))
                }
                // The weighted spacer takes all leftover width, so SpaceBetween has nothing to
                // distribute and the label and numbers sit packed to the left.
                Spacer(modifier = Modifier.weight(1f))
            }
            if (hasChange) {
                val sources = mutableListOf<String>()
                // Maps the display label back to the key used by the bonus maps. Renaming a label
                // in the list above without updating this mapping turns the key into "", and the
                // sources line disappears.
                val key = when (name) {
                    "体魄" -> "vitality"
                    "灵力" -> "spirit"
                    "悟性" -> "wisdom"
                    "速度" -> "speed"
                    "神识" -> "willpower"
                    else -> ""
                }
                // Source names are collected in a fixed order: equipment, technique, fate, root,
                // consumable, destiny. A map without the key contributes nothing. If no map has
                // it, no sources line is drawn even though the value changed.
                attrs.equipmentBonus[key]?.let { sources.addAll(it) }
                attrs.techniqueBonus[key]?.let { sources.addAll(it) }
                attrs.fateBonus[key]?.let { sources.addAll(it) }
                attrs.rootBonus[key]?.let { sources.addAll(it) }
                attrs.consumableBonus[key]?.let { sources.addAll(it) }
                attrs.destinyBonus[key]?.let { sources.addAll(it) }
                if (sources.isNotEmpty()) {
                    Text(
                        sources.joinToString("、"),
                        color = InkColors.jade,
                        style = InkTypography.bodySmall
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
        }

        InkDivider()
        Spacer(modifier = Modifier.height(8.dp))
        Text("衍生属性", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(6.dp))

        // Derived pools are recomputed here from the attributes as vitality × 10 and spirit × 8.
        // Example: vitality 12 base and 15 final shows 120 → 150, while spirit 10 in both shows 80
        // with no arrow.
        val hpBase = attrs.base.vitality * 10
        val hpFinal = attrs.final.vitality * 10
        val mpBase = attrs.base.spirit * 8
        val mpFinal = attrs.final.spirit * 8

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("气血", modifier = Modifier.width(40.dp), color = InkColors.inkLight, style = InkTypography.bodyMedium)
            Text(hpBase.toString(), color = InkColors.ink, style = InkTypography.bodyMedium)
            if (hpBase != hpFinal) {
                Text("→", color = InkColors.jade, style = InkTypography.bodyMedium)
                Text(hpFinal.toString(), color = InkColors.jade, style = InkTypography.bodyMedium)
            } else {
                Spacer(modifier = Modifier.width(16.dp))
            }
            Spacer(modifier = Modifier.weight(1f))
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("法力", modifier = Modifier.width(40.dp), color = InkColors.inkLight, style = InkTypography.bodyMedium)
            Text(mpBase.toString(), color = InkColors.ink, style = InkTypography.bodyMedium)
            if (mpBase != mpFinal) {
                Text("→", color = InkColors.jade, style = InkTypography.bodyMedium)
                Text(mpFinal.toString(), color = InkColors.jade, style = InkTypography.bodyMedium)
            } else {
                Spacer(modifier = Modifier.width(16.dp))
            }
            Spacer(modifier = Modifier.weight(1f))
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("战力", modifier = Modifier.width(40.dp), color = InkColors.inkLight, style = InkTypography.bodyMedium)
            // Combat power is read from the final attributes only, so it has no base value or
            // arrow and is highlighted in gold.
            Text(attrs.final.combatPower.toString(), color = InkColors.gold, style = InkTypography.bodyMedium)
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun EquippedArtifactsCard(
    artifacts: List<Artifact>,
    viewModel: CultivatorDetailViewModel
) {
    InkCard {
        Text("已御法宝", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))

        // find returns the first match, so if the list holds two artifacts for one slot, only the
        // first is shown.
        val weapon = artifacts.find { it.slot == EquipmentSlot.WEAPON }
        val armor = artifacts.find { it.slot == EquipmentSlot.ARMOR }
        val accessory = artifacts.find { it.slot == EquipmentSlot.ACCESSORY }

        // Unlike the other cards, this one is never hidden. Each of the three slots always gets a
        // row, with a placeholder when nothing is equipped.
        listOf(
            Triple("武器", weapon, EquipmentSlot.WEAPON),
            Triple("防具", armor, EquipmentSlot.ARMOR),
            Triple("饰品", accessory, EquipmentSlot.ACCESSORY)
        ).forEach { (label, artifact, slot) ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("$label：", modifier = Modifier.width(40.dp), color = InkColors.inkLight, style = InkTypography.bodyMedium)
                if (artifact != null) {
                    Text(artifact.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                    Spacer(modifier = Modifier.width(6.dp))
                    InkBadge(text = artifact.quality.label, quality = artifact.quality)
                    Spacer(modifier = Modifier.weight(1f))
                    // Removal is requested by slot rather than by artifact id.
                    InkButton(
                        text = "卸下",
                        variant = InkButtonVariant.GHOST,
                        onClick = { viewModel.unequipSlot(slot) }
                    )
                } else {
                    Text("未装备", color = InkColors.inkFaint, style = InkTypography.bodySmall)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}

@Composable
private fun TechniquesCard(
    techniques: List<Technique>,
    viewModel: CultivatorDetailViewModel
) {
    // Hidden when nothing is learned, as are the skill card and the root and fate cards.
    if (techniques.isEmpty()) return
    InkCard {
        Text("已学功法", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))
        techniques.forEach { tech ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(tech.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                Spacer(modifier = Modifier.width(8.dp))
                InkBadge(text = tech.grade.label, quality = qualityFromGrade(tech.grade))
                Spacer(modifier = Modifier.weight(1f))
                // Forgetting passes the technique id to the view model. The list here changes only
                // when learnedTechniques emits again.
                InkButton(
                    text = "遗忘",
                    variant = InkButtonVariant.GHOST,
                    onClick = { viewModel.forgetTechnique(tech.id) }
                )
            }
            // Blank descriptions are skipped along with their spacer.
            if (tech.description.isNotBlank()) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(tech.description, color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
            if (tech != techniques.last()) {
                Spacer(modifier = Modifier.height(6.dp))
                InkDivider()
                Spacer(modifier = Modifier.height(6.dp))
            }
        }
    }
}

@Composable
private fun SkillsCard(
    skills: List<Skill>,
    viewModel: CultivatorDetailViewModel
) {
    if (skills.isEmpty()) return
    InkCard {
        Text("已学神通", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))
        skills.forEach { skill ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(skill.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                Spacer(modifier = Modifier.width(8.dp))
                InkBadge(text = skill.grade.label, quality = qualityFromGrade(skill.grade))
                Spacer(modifier = Modifier.width(6.dp))
                InkBadge(text = skill.element.label)
                Spacer(modifier = Modifier.weight(1f))
                // Forgetting sends the skill id to the view model. Unlike techniques, skills show
                // an element badge and no description.
                InkButton(
                    text = "遗忘",
                    variant = InkButtonVariant.GHOST,
                    onClick = { viewModel.forgetSkill(skill.id) }
                )
            }
            if (skill != skills.last()) {
                Spacer(modifier = Modifier.height(6.dp))
                InkDivider()
                Spacer(modifier = Modifier.height(6.dp))
            }
        }
    }
}

private fun qualityFromGrade(grade: SkillGrade): Quality {
    // Maps a skill grade's order to a badge quality, shared by the technique and skill cards.
    // Lower order means higher quality, and the first matching bound wins. Example: order -4 gives
    // DIVINE, -3 gives IMMORTAL, 0 gives HEAVEN, 5 gives EARTH, 6 gives MYSTIC, and 9 or more
    // gives COMMON.
    return when {
        grade.order <= -4 -> Quality.DIVINE
        grade.order <= -1 -> Quality.IMMORTAL
        grade.order <= 2 -> Quality.HEAVEN
        grade.order <= 5 -> Quality.EARTH
        grade.order <= 8 -> Quality.MYSTIC
        else -> Quality.COMMON
    }
}
