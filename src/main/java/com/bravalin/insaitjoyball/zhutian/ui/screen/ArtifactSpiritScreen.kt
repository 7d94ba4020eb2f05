/*
 * Switches between a list mode and a detail mode for artifact spirits. It reads Compose state from
 * ArtifactSpiritViewModel and keeps local flags with remember. The list shows bonded artifacts,
 * spirits that are discovered but not yet bonded, and resonance effects; tapping a bonded card
 * selects it in the view model and opens the detail. The detail is a LazyColumn of small item
 * composables, with feed, awakening-task and inheritance sections that the local booleans toggle.
 * Navigation requests arrive through the view model's navigateTo, which this screen consumes and
 * resets.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritPool
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 器灵界面：感应、契约、喂养、互动、觉醒（觉醒任务）、传承与释放。
 */
@Composable
fun ArtifactSpiritScreen(navController: NavController) {
    val vm: ArtifactSpiritViewModel = viewModel()
    val bonded by vm.bondedArtifacts
    val discovered by vm.discoveredSpirits
    val selected by vm.selectedArtifact
    val msg by vm.message
    val realm by vm.playerRealm
    val stones by vm.spiritStones
    val resonance by vm.resonanceEffects
    val navTarget by vm.navigateTo
    // These flags live only in this composition, not in the view model. They reset to false when
    // the screen leaves composition and comes back.
    val showDetail = remember { mutableStateOf(false) }
    val showFeedDialog = remember { mutableStateOf(false) }
    val showAwakeningDialog = remember { mutableStateOf(false) }
    val showInheritDialog = remember { mutableStateOf(false) }
    // Holds the artifact chosen to receive the inheritance. The confirm button appears only while
    // it is non-null.
    val inheritTarget = remember { mutableStateOf<BondedArtifact?>(null) }

    // Entering (and coming back from the map or a battle) reloads and counts a finished awakening task.
    LaunchedEffect(Unit) {
        // The two return hooks run after loadData on every entry, whether or not the player
        // actually came back from the map or a battle.
        vm.loadData()
        vm.onReturnFromMap()
        vm.onReturnFromBattle()
    }
    // Keyed on navTarget, this reruns whenever a new target is set. The value is reset to null
    // before navigating, so the same target does not fire again when the screen recomposes or
    // returns.
    LaunchedEffect(navTarget) {
        navTarget?.let {
            vm.navigateTo.value = null
            navController.navigate(it)
        }
    }

    Scaffold(containerColor = InkColors.paper) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(InkColors.paper).padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The two weighted spacers split the free space equally. The extra 60dp on the right
            // offsets the back button on the left, so the title sits near the centre.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                InkButton(text = "返回", onClick = { navController.popBackStack() }, variant = InkButtonVariant.GHOST)
                Spacer(Modifier.weight(1f))
                Text("器灵", color = InkColors.ink, style = InkTextStyles.titleMedium)
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(60.dp))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("灵石：$stones", color = InkColors.gold, style = InkTextStyles.bodyMedium)
                Text("境界：${realm.label}", color = InkColors.inkLight, style = InkTextStyles.bodyMedium)
            }
            // A non-null view-model message is shown as a plain card above either mode.
            msg?.let { InkCard { Text(it) } }

            // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null
            // after the check below.
            val artifact = selected
            val spirit = artifact?.let { ArtifactSpiritPool.getSpiritById(it.spiritId) }
            // Detail mode needs the flag, a selected artifact, and a spirit found in the pool by
            // that artifact's spiritId. If any of these is missing, the list is shown instead.
            if (showDetail.value && artifact != null && spirit != null) {
                // The other bonded artifacts, compared by spiritId, are the candidate inheritance
                // targets.
                val others = bonded.filter { it.spiritId != artifact.spiritId }
                val tasks by vm.awakeningTasks
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // Leaving the detail both hides it and clears the selection.
                        InkButton(text = "返回列表", onClick = { showDetail.value = false; vm.selectArtifact(null) }, variant = InkButtonVariant.GHOST)
                    }
                    item {
                        InkCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("${artifact.name} Lv.${artifact.level}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                                Spacer(Modifier.width(6.dp))
                                InkBadge(text = artifact.quality.label, quality = artifact.quality)
                                Spacer(Modifier.width(4.dp))
                                InkBadge(text = "${artifact.type.label}·${artifact.element.label}")
                            }
                        }
                    }
                    item { ArtifactSpiritExperienceBar(artifact, spirit) }
                    item { ArtifactSpiritIntimacyBar(artifact) }
                    item { FeedInteractRow(vm, artifact, showFeedDialog) }
                    // The feed rows are inserted between the interaction row and the awakening
                    // card only while showFeedDialog is true.
                    if (showFeedDialog.value) {
                        item { ArtifactSpiritFeedDivider() }
                        item { ArtifactSpiritFeedMaterialTitle() }
                        // Materials are keyed by id, so rows keep their identity when quantities
                        // change. A material with quantity 0 stays visible but disabled. Every
                        // label shows the same feedCost, computed for this artifact.
                        items(vm.feedMaterials.value, key = { it.id }) { m ->
                            InkButton(
                                text = "${m.name}×${m.quantity}（经验+${m.expValue}，${ArtifactSpiritEngine.feedCost(artifact)}灵石）",
                                onClick = { vm.feedArtifactWithMaterial(artifact, m) },
                                variant = InkButtonVariant.SECONDARY,
                                enabled = m.quantity > 0
                            )
                        }
                        item { ArtifactSpiritQuickFeedDivider() }
                        item { ArtifactSpiritQuickFeedCaption() }
                        item {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                listOf(Quality.COMMON, Quality.SPIRIT, Quality.MYSTIC).forEach { q ->
                                    InkButton(text = q.label, onClick = { vm.feedArtifact(artifact, q) }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
                                }
                            }
                        }
                        item { ArtifactSpiritFeedEndDivider() }
                    }
                    // An awakened artifact gets the fixed awakened card. Otherwise the awakening
                    // card is shown, and it receives the flag that opens the task list.
                    if (artifact.isAwakened) {
                        item { ArtifactSpiritAwakenedCard() }
                    } else {
                        item { ArtifactSpiritAwakeningCard(vm, artifact, spirit, showAwakeningDialog) }
                    }
                    if (showAwakeningDialog.value) {
                        // Each task row reads its entry from tasks by index.
                        // AwakeningTaskItemContent returns a function that is applied to the item
                        // scope and that index.
                        items(tasks.size) { i -> AwakeningTaskItemContent(tasks, vm, artifact)(this, i) }
                        item { ArtifactSpiritAwakeningHint() }
                        item { AwakeningButtonItem(artifact, vm, showAwakeningDialog)(this) }
                    }
                    item { ArtifactSpiritBaseStatsDivider() }
                    item { ArtifactSpiritBaseStatsTitle() }
                    item {
                        Text(
                            "攻击+${artifact.bonusAttack} 防御+${artifact.bonusDefense} 速度+${artifact.bonusSpeed} 气血+${artifact.bonusHp} 法力+${artifact.bonusMp}",
                            style = InkTextStyles.bodySmall, color = InkColors.inkLight
                        )
                    }
                    item { ArtifactSpiritGrowthDivider() }
                    item { ArtifactSpiritGrowthTitle() }
                    item {
                        // The preview is read as a map by stat name. A missing key appears as
                        // "null" in the text.
                        val up = vm.previewLevelUpSimple(artifact)
                        Text(
                            "每级：攻击+${up["attack"]} 防御+${up["defense"]} 速度+${up["speed"]} 气血+${up["hp"]} 法力+${up["mp"]}",
                            style = InkTextStyles.bodySmall, color = InkColors.jade
                        )
                    }
                    item { ArtifactSpiritSkillDivider() }
                    // Skill rows are added only when getArtifactSkill returns a skill. Otherwise
                    // this section has only its divider.
                    ArtifactSpiritEngine.getArtifactSkill(artifact)?.let { skill ->
                        item { ArtifactSkillName(skill) }
                        item { ArtifactSkillDescription(skill) }
                    }
                    item { ArtifactSpiritAwakeningCompareTitle() }
                    item { ArtifactSpiritAwakenedSkillBoost() }
                    item { ArtifactSpiritStoryDivider() }
                    item { ArtifactSpiritStoryTitle() }
                    item { Text(spirit.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight) }
                    item { ArtifactSpiritDivider() }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            InkButton(text = "传承", onClick = { showInheritDialog.value = !showInheritDialog.value }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
                            InkButton(text = "释放", onClick = { vm.releaseArtifact(artifact); showDetail.value = false }, modifier = Modifier.weight(1f), variant = InkButtonVariant.DANGER)
                        }
                    }
                    // With no other bonded artifacts, only the empty card appears where the
                    // candidates would be. The confirm row stays hidden until inheritTarget is
                    // set.
                    if (showInheritDialog.value) {
                        item { InkCard { ArtifactInheritanceNote(artifact)(this) } }
                        item { ArtifactSpiritTargetLabel() }
                        if (others.isEmpty()) item { ArtifactSpiritEmptyCard() }
                        items(others.size) { i -> ArtifactSpiritItem(others, inheritTarget, i) }
                        inheritTarget.value?.let { target ->
                            item { ArtifactSpiritConfirmButton(vm, artifact, target, showInheritDialog, showDetail) }
                        }
                    }
                }
            } else {
                // A discovered spirit counts as unbonded when no bonded artifact has its id as
                // spiritId. This check compares each discovered spirit with each bonded artifact.
                val unbonded = discovered.filter { s -> bonded.none { it.spiritId == s.id } }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { InkButton(text = "感应器灵", onClick = { vm.attemptDiscovery() }) }
                    item { ArtifactSpiritBoundTitle() }
                    // The hint is wrapped in InkCard because ArtifactSpiritNoBondHint needs a
                    // ColumnScope receiver.
                    if (bonded.isEmpty()) item { InkCard { ArtifactSpiritNoBondHint() } }
                    // LazyColumn keys must be unique, so each spiritId may appear only once among
                    // the bonded artifacts.
                    items(bonded, key = { it.spiritId }) { a ->
                        InkCard(onClick = { vm.selectArtifact(a); showDetail.value = true }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("${a.name} Lv.${a.level}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                                Spacer(Modifier.width(6.dp))
                                InkBadge(text = a.quality.label, quality = a.quality)
                                if (a.isAwakened) {
                                    Spacer(Modifier.width(4.dp))
                                    InkBadge(text = "已觉醒")
                                }
                            }
                            Text("亲密度${a.intimacy}/100", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        }
                    }
                    // The divider and the "已感应器灵" heading are added only when at least one spirit
                    // is unbonded.
                    if (unbonded.isNotEmpty()) {
                        item { ArtifactSpiritDividerAfterCard() }
                        item { Text("已感应器灵", style = InkTextStyles.labelLarge, color = InkColors.ink) }
                    }
                    items(unbonded, key = { it.id }) { s ->
                        InkCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(s.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
                                Spacer(Modifier.width(6.dp))
                                InkBadge(text = s.quality.label, quality = s.quality)
                            }
                            Text(s.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                            Spacer(Modifier.height(6.dp))
                            // The cost comes from bondSpiritCost for the spirit's quality. The
                            // button is enabled whatever the stone balance.
                            InkButton(text = "契约（${ArtifactSpiritEngine.bondSpiritCost(s.quality)}灵石）", onClick = { vm.bondSpirit(s) })
                        }
                    }
                    if (resonance.isNotEmpty()) {
                        item { ArtifactSpiritDivider() }
                        items(resonance.size) { i -> ResonanceEffectItemContent(resonance)(this, i) }
                    }
                    item { ArtifactSpiritDividerAfterCard() }
                    item { ArtifactSpiritConditionTitle() }
                    item { ArtifactSpiritResonanceCard() }
                }
            }
        }
    }
}

/** 共鸣效果卡片 */
@Composable
internal fun ResonanceEffectCard(effect: ResonanceEffect) {
    // Unlike the artifact's base-stat line, this bonus line lists four stats and has no MP.
    InkCard {
        Text(effect.name, style = InkTextStyles.bodyMedium, color = InkColors.gold)
        Text(effect.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
        Text(
            "攻击+${effect.bonusAttack} 防御+${effect.bonusDefense} 速度+${effect.bonusSpeed} 气血+${effect.bonusHp}",
            style = InkTextStyles.bodySmall, color = InkColors.jade
        )
    }
}

/** 觉醒任务卡片：材料任务前往秘境，试炼任务前往战斗。 */
@Composable
internal fun AwakeningTaskCard(task: AwakeningTask, onCollect: () -> Unit, onChallenge: () -> Unit) {
    InkCard {
        Text(task.description, style = InkTextStyles.bodyMedium, color = InkColors.ink)
        // " 已完成" is appended only for completed tasks. For example, "3/3 已完成" shows in jade, while
        // "1/3" shows in cinnabar.
        Text(
            "${task.progress}/${task.target}" + if (task.isCompleted) " 已完成" else "",
            style = InkTextStyles.bodySmall,
            color = if (task.isCompleted) InkColors.jade else InkColors.cinnabar
        )
        // Only the type strings "material" and "battle" get an action button. A completed task, or
        // any other type, shows no button.
        if (!task.isCompleted && task.type == "material") InkButton(text = "前往收集", onClick = onCollect, variant = InkButtonVariant.SECONDARY)
        if (!task.isCompleted && task.type == "battle") InkButton(text = "前往试炼", onClick = onChallenge, variant = InkButtonVariant.SECONDARY)
    }
}
