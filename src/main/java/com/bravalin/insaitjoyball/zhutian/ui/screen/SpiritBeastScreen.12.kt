package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Detail panel of a spirit beast: realm, stats, skills, equipment and the feed and release actions.
@Composable
private fun BeastDetailContent(
    beast: SpiritBeast,
    showActions: Boolean,
    data: BeastExtendedData?,
    onFeed: () -> Unit,
    onRelease: () -> Unit
) {
    // Exhaustive over RealmType with no else, so adding a realm fails to compile until it gets a
    // cost. Here the cost only appears in the feed button label, e.g. JIN_DAN shows "喂养(800灵石)".
    val feedCost = when (beast.realm) {
        RealmType.LIAN_QI -> 100L
        RealmType.ZHU_JI -> 300L
        RealmType.JIN_DAN -> 800L
        RealmType.YUAN_YING -> 2000L
        RealmType.HUA_SHEN -> 5000L
        RealmType.LIAN_XU -> 12000L
        RealmType.HE_TI -> 30000L
        RealmType.DA_CHENG -> 80000L
        RealmType.DU_JIE -> 200000L
    }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ElementBadge(beast.element)
            Spacer(modifier = Modifier.width(8.dp))
            RealmBadge(beast.realm, beast.realmStage)
            // Intimacy and mood badges need extended data, so they are omitted when data is null.
            if (data != null) {
                Spacer(modifier = Modifier.width(8.dp))
                IntimacyBadge(getIntimacyLevel(data.intimacy))
                Spacer(modifier = Modifier.width(4.dp))
                MoodBadge(data.mood)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        InkDivider()
        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            StatItem("气血", beast.hp.toString())
            StatItem("攻击", beast.attack.toString())
            StatItem("防御", beast.defense.toString())
            StatItem("速度", beast.speed.toString())
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Base skills come first, then learned ones. distinct() keeps the first occurrence, so a
        // skill in both lists appears once. With null data only the base skills show.
        val allSkills = beast.skills + (data?.learnedSkills ?: emptyList())
        Text(
            text = "技能：${allSkills.distinct().joinToString("、")}",
            style = InkTextStyles.bodySmall,
            color = InkColors.inkLight
        )
        // 装备信息
        if (data != null && data.equipment.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            // Names follow the map's value iteration order. Only values are shown; slot keys are
            // not.
            val equipText = data.equipment.values.joinToString("、") { it.name }
            Text(
                text = "装备：$equipText",
                style = InkTextStyles.bodySmall,
                color = InkColors.earth
            )
        }
        // With actions, this shows the owned-beast view of bars plus feed and release. Without
        // them it shows capture difficulty instead.
        if (showActions) {
            Spacer(modifier = Modifier.height(8.dp))
            // The bar maxima are fixed here at 100, 1000 and 120. Intimacy is drawn only when
            // extended data exists.
            InkStatusBar(label = "忠诚", value = beast.loyalty, maxValue = 100, color = InkColors.jade)
            Spacer(modifier = Modifier.height(4.dp))
            InkStatusBar(label = "经验", value = beast.experience, maxValue = 1000, color = InkColors.azure)
            if (data != null) {
                Spacer(modifier = Modifier.height(4.dp))
                InkStatusBar(label = "亲密度", value = data.intimacy, maxValue = 120, color = InkColors.purple)
            }
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons use weight(1f), so they split the row equally after the 8.dp gap.
                InkButton(
                    text = "喂养(${feedCost}灵石)",
                    onClick = onFeed,
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.PRIMARY
                )
                InkButton(
                    text = "放生",
                    onClick = onRelease,
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.DANGER
                )
            }
        } else {
            Spacer(modifier = Modifier.height(8.dp))
            // Capped at five stars, so a difficulty of 7 shows ★★★★★ and 0 shows none.
            Text(
                text = "捕捉难度：${"★".repeat(beast.captureDifficulty.coerceAtMost(5))}",
                style = InkTextStyles.bodySmall,
                color = InkColors.earth
            )
        }
    }
}
