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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationConstants
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun CultivationScreen(
    data: CultivatorData?,
    statusMessage: StatusMessage?,
    onMeditate: () -> Unit,
    onBreakthrough: () -> Unit,
    onAlchemy: () -> Unit,
    onSkill: () -> Unit,
    onTechniqueLab: () -> Unit = {},
    onBack: () -> Unit,
    playerPrefs: PlayerPreferences,
    modifier: Modifier = Modifier
) {
    // Remembered before the null early return, so the scroll state keeps the same slot whether or
    // not data is loaded yet.
    val scrollState = rememberScrollState()

    if (data == null) {
        Box(
            modifier = modifier.fillMaxSize().background(InkColors.paper),
            contentAlignment = Alignment.Center
        ) {
            Text("踏入修仙界...", color = InkColors.inkFaint, style = InkTypography.bodyLarge)
        }
        // Nothing else is composed until data is available.
        return
    }

    // Called on every recomposition after the null check, so `data` is non-null here. All realms
    // are evaluated, but only one is displayed below.
    val allReadinessNodes = BreakthroughEngine.evaluateAllRealms(data)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        InkDivider(InkColors.ink, 2.dp)
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "修 仙 界",
                style = InkTypography.headlineMedium.copy(fontWeight = FontWeight.Black, letterSpacing = 4.sp),
                color = InkColors.ink
            )
            Text(
                "以球蹴之禅，证大道成道",
                style = InkTypography.bodySmall,
                color = InkColors.inkFaint
            )
        }

        StatusMessageCard(
            statusMessage = statusMessage,
            color = InkColors.ink
        )

        // Cultivator identity card
        CultivatorIdentityCard(data)

        // Cultivation progress
        CultivationProgressCard(data)

        // Action buttons row 1
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Equal weights split the row into two halves. The same applies to the second row.
            InkActionButton(
                "📿 静 坐",
                onClick = onMeditate,
                color = InkColors.jade,
                modifier = Modifier.weight(1f),
                icon = null
            )
            InkActionButton(
                "⚡ 突 破",
                onClick = onBreakthrough,
                color = InkColors.cinnabar,
                modifier = Modifier.weight(1f),
                icon = null
            )
        }

        // Action buttons row 2
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            InkActionButton(
                "🧪 炼 丹",
                onClick = onAlchemy,
                color = InkColors.azure,
                modifier = Modifier.weight(1f),
                icon = null
            )
            InkActionButton(
                "🌸 绝 技",
                onClick = onSkill,
                color = InkColors.cinnabar,
                modifier = Modifier.weight(1f),
                icon = null
            )
        }

        // 功法研创 button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // fillMaxWidth makes this single button span the whole row.
            InkActionButton(
                "📜 功 法 研 创",
                onClick = onTechniqueLab,
                color = InkColors.cinnabar,
                modifier = Modifier.fillMaxWidth(),
                icon = null
            )
        }

        // Breakthrough readiness
        BreakthroughReadinessCard(
            allNodes = allReadinessNodes,
            currentRealm = data.realm
        )

        // Back button
        InkActionButton(
            "返 回 主 菜 单",
            onClick = onBack,
            color = InkColors.ink,
            enabled = true,
            modifier = Modifier.fillMaxWidth(),
            icon = null
        )

        InkDivider(InkColors.ink, 2.dp)
    }
}

// ════════════════════════════════════════════
//  Cultivator Identity Card
// ════════════════════════════════════════════

@Composable
private fun CultivatorIdentityCard(data: CultivatorData) {
    // Keyed on the raw string, so it re-parses only when that string changes. Blank pieces are
    // dropped and duplicates collapse, so "a,,b,a," gives {a, b}. Any failure falls back to an
    // empty set.
    val masteredInheritances = remember(data.masteredInheritances) {
        runCatching { data.masteredInheritances.split(",").filter { it.isNotBlank() }.toSet() }.getOrDefault(emptySet())
    }
    // Ids with no matching inheritance are skipped. The "已习功法" header depends on the id set, so it
    // can show with fewer names than ids.
    val inheritanceNames = masteredInheritances.mapNotNull { id ->
        findInheritance(id)?.name
    }
    InkCard {
        Text(INNER, color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))

        Text(data.identityName, color = InkColors.ink, style = InkTypography.titleMedium)
        Text(data.identityDescription, color = InkColors.inkLight, style = InkTypography.bodySmall)
        Spacer(Modifier.height(8.dp))

        // An unknown realm order shows "未知". A sub-realm stage outside SUB_REALM_NAMES shows an
        // empty suffix instead of throwing.
        val realmName = findRealmBySortOrder(data.realm)?.name ?: "未知"
        val subRealm = CultivationConstants.Cultivation.SUB_REALM_NAMES.getOrElse(data.subRealmStage) { "" }
        InkStatusBar("境界", "$realmName $subRealm", Color.Unspecified, null)

        Spacer(Modifier.height(6.dp))
        InkStatusBar("水晶", data.crystals, Color.Unspecified, null)
        InkStatusBar("丹药", data.pills, Color.Unspecified, null)

        if (masteredInheritances.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("已习功法：", color = InkColors.jade, style = InkTypography.labelSmall)
            inheritanceNames.forEach { name ->
                Text("· $name", color = InkColors.inkFaint, style = InkTypography.bodySmall)
            }
        }

        Spacer(Modifier.height(6.dp))
        Text(
            "身中毒素：${data.totalPoisonEver} · 拒捡炸弹：${data.bombsDodged}",
            color = InkColors.inkLight, style = InkTypography.bodySmall
        )
    }
}

// ════════════════════════════════════════════
//  Cultivation Progress Card
// ════════════════════════════════════════════

@Composable
private fun CultivationProgressCard(data: CultivatorData) {
    val prog = data.cultivationProgress
    InkCard {
        Text("修炼进度", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))

        // 修为进度
        val expCap = prog.expCap.toInt()
        // toInt truncates both values, so the bar can differ slightly from the raw progress. The
        // 60% check below uses the untruncated values.
        val curExp = prog.cultivationExp.toInt()
        InkStatusBar("修为", curExp, expCap, InkColors.cinnabar)

        // 感悟
        Spacer(Modifier.height(6.dp))
        // Insight is drawn against a fixed maximum of 100.
        InkStatusBar("感悟", prog.comprehensionInsight, 100, InkColors.azure)

        Spacer(Modifier.height(8.dp))

        // 瓶颈 / 心魔 / 走火风险 / 突破失败次数
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            if (prog.bottleneckState) {
                Text("⚠ 瓶颈", color = Color(0xFFCC8800), style = InkTypography.labelSmall)
            }
            if (prog.innerDemon) {
                Text("👹 心魔", color = Color(0xFF8B0000), style = InkTypography.labelSmall)
            }
            if (prog.deviationRisk > 0) {
                Text("走火风险: ${prog.deviationRisk}%", color = InkColors.cinnabar, style = InkTypography.labelSmall)
            }
            if (prog.breakthroughFailures > 0) {
                Text("失败次数: ${prog.breakthroughFailures}", color = InkColors.inkLight, style = InkTypography.labelSmall)
            }
        }

        // 突破需求
        val req = CultivationConstants.getBreakthroughRequirement(data.realm)
        Spacer(Modifier.height(6.dp))
        Text(
            "突破需求：感悟≥${req.minInsight} · 灵石≥${req.minSpiritStones}",
            color = InkColors.inkLight, style = InkTypography.bodySmall
        )

        // 修为达到上限六成后提示突破条件是否满足
        if (prog.cultivationExp >= prog.expCap * 0.6) {
            Spacer(Modifier.height(4.dp))
            // Both insight and spirit stones must meet the requirement for the current realm.
            // Otherwise the warning shows instead.
            if (prog.comprehensionInsight >= req.minInsight && data.spiritStones >= req.minSpiritStones) {
                Text("✨ 条件已满足，可尝试突破", color = InkColors.jade, style = InkTypography.labelSmall)
            } else {
                Text("⚠ 修为已足，但感悟或灵石不足", color = Color(0xFFCC8800), style = InkTypography.labelSmall)
            }
        }
    }
}

// ════════════════════════════════════════════
//  Breakthrough Readiness Card
// ════════════════════════════════════════════

@Composable
private fun BreakthroughReadinessCard(
    allNodes: List<com.bravalin.insaitjoyball.zhutian.engine.breakthrough.BreakthroughReadiness>,
    currentRealm: Int
) {
    // 只展示下一个可突破的境界
    val nextReady = allNodes.firstOrNull { !it.isRealmReached }
        ?: allNodes.lastOrNull()

    // No readiness nodes means the card is omitted entirely.
    if (nextReady == null) return

    // 已到达最高境界时只显示提示
    if (nextReady.isRealmReached) {
        InkCard {
            Text("境界检测 · $BREAK", color = InkColors.ink, style = InkTypography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Text(
                "您已达到当前最高目标境界，继续修炼积累散修的路上感悟...",
                color = InkColors.inkLight, style = InkTypography.bodySmall
            )
        }
        return
    }

    val metCount = nextReady.requiredMetCount

    InkCard {
        // This `when` has no else branch, so every CultivationRealm value must be listed here for
        // it to compile.
        Text("突破检测 · ${when (nextReady.targetRealm) {
            CultivationRealm.QI_REFINING -> "炼气"
            CultivationRealm.FOUNDATION -> "筑基"
            CultivationRealm.PROBLEM_SOLVING -> "金丹"
            CultivationRealm.CODE_WEAVING -> "元婴"
            CultivationRealm.ARCHITECTURE -> "化神"
        }}」", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(4.dp))

        // 必要条件进度
        Text("必要条件：$metCount / ${nextReady.requiredMetCount} 已达成", color = InkColors.inkFaint, style = InkTypography.labelSmall)
        Spacer(Modifier.height(4.dp))

        // 逐条显示必要条件状态
        nextReady.selectedRoute.requiredConditions.forEach { conds ->
            val met = nextReady.metConditions.any { it.condition == conds }
            val color = if (met) InkColors.jade else InkColors.inkFaint
            val icon = if (met) "✓" else "✗"
            val desc = when (conds) {
                is BreakthroughCondition.HabitEstablished ->
                    "习惯养成：连续${conds.consecutiveDays}天"
                is BreakthroughCondition.BallControlProficiency ->
                    "击球本能：Lv${conds.proficiency}"
                is BreakthroughCondition.InnovationChallenger ->
                    "破局求变：进化${conds.evolutionCount}/${conds.requiredEvolutions}次"
                is BreakthroughCondition.DodgeComprehension ->
                    "闪避悟道：闪躲${conds.dodgesAchieved}/${conds.dodgesRequired}次"
                else -> conds.toString().take(40)
            }
            Text("  $icon $desc", color = color, style = InkTypography.bodySmall)
        }

        // 可选条件
        if (nextReady.optionalMetCount > 0) {
            Text("可选条件：满足 ${nextReady.optionalMetCount}/${nextReady.selectedRoute.optionalConditions.size}，" +
                "需至少 ${nextReady.optionalMinRequired} 项", color = InkColors.inkFaint, style = InkTypography.labelSmall)
        }

        Spacer(Modifier.height(6.dp))
        Text("成功率：${nextReady.successRate}%", color = InkColors.cinnabar, style = InkTypography.titleMedium)
        Text(nextReady.recommendation, color = InkColors.inkLight, style = InkTypography.bodySmall)

        // canAttempt takes precedence. The persevere advice shows only when an attempt is not yet
        // possible.
        if (nextReady.canAttempt) {
            Spacer(Modifier.height(4.dp))
            Text("→ 该境界可尝试突破了！", color = InkColors.jade, style = InkTypography.labelMedium)
        } else if (nextReady.shouldPersevere) {
            Spacer(Modifier.height(4.dp))
            Text("→ 建议继续调酒修鱼，坚持习惯养成", color = Color(0xFFFF9800), style = InkTypography.labelMedium)
        }
    }
}
