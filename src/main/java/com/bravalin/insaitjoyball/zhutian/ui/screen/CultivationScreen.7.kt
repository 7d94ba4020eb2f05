package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import kotlinx.coroutines.delay

// Breakthrough result card: its animated scale, glow and shake, and the rows
// that list the outcome of a breakthrough.
@Composable
private fun BreakthroughResultCard(
    result: BreakthroughResult
) {
    val s = result.summary
    val isSuccess = s.success

    // Scale animation: start small and settle at 1.0
    var scaleTarget by remember { mutableStateOf(0.3f) }
    val scale by animateFloatAsState(
        targetValue = scaleTarget,
        animationSpec = tween(600, easing = FastOutSlowInEasing)
    )
    // With a Unit key the grow-in runs once per entry into composition and does not replay for a
    // later result.
    LaunchedEffect(Unit) { scaleTarget = 1f }

    // Glow pulse
    val infTransition = rememberInfiniteTransition()
    // The alpha rises from 0 to 0.25 over 400 ms and falls back, repeating for as long as the card
    // is shown.
    val glowAlpha by infTransition.animateFloat(
        initialValue = 0f, targetValue = 0.25f,
        animationSpec = infiniteRepeatable(tween(400), RepeatMode.Reverse)
    )

    // Failure shake
    var shakeTarget by remember { mutableStateOf(0f) }
    val shake by animateFloatAsState(
        targetValue = shakeTarget,
        animationSpec = tween(50)
    )
    // With a Unit key this runs once while the card stays in composition. A new result passed to
    // the same card neither replays the shake nor rereads isSuccess.
    LaunchedEffect(Unit) {
        if (!isSuccess) {
            // The target alternates +12, -12, +12, -12 at 80 ms steps, and each 50 ms tween
            // reaches its target before the next change. After about 320 ms the card settles back
            // to 0.
            repeat(4) { i ->
                shakeTarget = if (i % 2 == 0) 12f else -12f
                delay(80)
            }
            shakeTarget = 0f
        }
    }

    // The glow uses the title's colour at the pulsing alpha, gold for success and cinnabar for
    // failure.
    val glowColor = (if (isSuccess) InkColors.gold else InkColors.cinnabar).copy(alpha = glowAlpha)

    Box(
        modifier = Modifier
            .graphicsLayer {
                // Only a successful card is scaled, so a failed card keeps its full size while the
                // scale animation runs unused. The shake offset applies to both outcomes but only
                // moves on failure.
                if (isSuccess) { scaleX = scale; scaleY = scale }
                translationX = shake
            },
        contentAlignment = Alignment.TopStart
    ) {
        InkCard(Modifier.background(glowColor, RoundedCornerShape(8.dp))) {
            // Result title
            Text(
                if (s.success) "突破成功" else "突破失败",
                color = if (s.success) InkColors.gold else InkColors.cinnabar,
                style = InkTypography.titleSmall
            )
            Spacer(Modifier.height(8.dp))

            // Breakthrough type badge
            val bkColor = when (s.breakthroughType) {
                BreakthroughType.PERFECT -> InkColors.gold
                BreakthroughType.NORMAL -> InkColors.jade
                BreakthroughType.FORCED -> InkColors.cinnabar
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("突破类型:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                Text(
                    s.breakthroughType.label,
                    color = bkColor,
                    style = InkTypography.bodyMedium
                )
            }

            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("突破概率:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                // The fraction is truncated rather than rounded, so a chance of 0.756 shows as
                // "75%". The roll below is shown the same way.
                Text("${(s.chance * 100).toInt()}%", color = InkColors.ink, style = InkTypography.bodyMedium)
            }

            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("天命判定:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                Text("${(s.roll * 100).toInt()}%", color = InkColors.ink, style = InkTypography.bodyMedium)
            }

            if (s.success) {
                Spacer(Modifier.height(4.dp))
                InkDivider()
                Spacer(Modifier.height(6.dp))

                // New realm
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                    Text("新境界", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Text(
                        "${s.toRealm?.label ?: "突破失败"}·${s.toStage?.label ?: ""}",
                        color = InkColors.gold,
                        style = InkTypography.bodyMedium
                    )
                }

                // Lifespan gained
                if (s.lifespanGained > 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("寿元增加:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text("+${s.lifespanGained}年", color = InkColors.jade, style = InkTypography.bodyMedium)
                    }
                }

                // Attribute growth
                if (s.attributeGrowth.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text("属性成长", color = InkColors.inkLight, style = InkTypography.bodySmall)
                    val attrNames = mapOf(
                        "vitality" to "体魄", "spirit" to "灵力",
                        "wisdom" to "悟性", "speed" to "速度",
                        "willpower" to "意志"
                    )
                    // Only positive gains are listed. A key missing from attrNames is shown under
                    // its raw key.
                    s.attributeGrowth.forEach { (key, value) ->
                        if (value > 0) {
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                                Spacer(Modifier.width(16.dp))
                                Text("${attrNames[key] ?: key}:", color = InkColors.inkLight, style = InkTypography.bodySmall)
                                Text("+$value", color = InkColors.jade, style = InkTypography.bodySmall)
                            }
                        }
                    }
                    // These two rows are extra, derived from the attribute gains. For example,
                    // vitality +3 shows 气血 +30 and spirit +2 shows 法力 +16.
                    val vd = s.attributeGrowth["vitality"] ?: 0
                    val sd = s.attributeGrowth["spirit"] ?: 0
                    if (vd > 0) {
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                            Spacer(Modifier.width(16.dp))
                            Text("气血:", color = InkColors.inkLight, style = InkTypography.bodySmall)
                            Text("+${vd * 10}", color = InkColors.jade, style = InkTypography.bodySmall)
                        }
                    }
                    if (sd > 0) {
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                            Spacer(Modifier.width(16.dp))
                            Text("法力:", color = InkColors.inkLight, style = InkTypography.bodySmall)
                            Text("+${sd * 8}", color = InkColors.jade, style = InkTypography.bodySmall)
                        }
                    }
                }

                // Insight change
                if (s.insightChange != 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("感悟变化:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${s.insightChange}",
                            color = if (s.insightChange > 0) InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
                }
            } else {
                // Failure details
                if (s.expLost > 0) {
                    // The minus is added here, so expLost is expected to be positive. The guard
                    // above hides the row at zero.
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("修为损失:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text("-${s.expLost}", color = InkColors.cinnabar, style = InkTypography.bodyMedium)
                    }
                }
                if (s.insightChange != 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("感悟变化:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${s.insightChange}",
                            color = if (s.insightChange > 0) InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
                }
                // The inner-demon line is shown only on failure and uses a fixed dark red instead
                // of a theme colour.
                if (s.innerDemonTriggered) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "👹 心魔入侵！",
                        color = Color(0xFF8B0000),
                        style = InkTypography.bodyMedium
                    )
                }
            }
        }
    }
}
