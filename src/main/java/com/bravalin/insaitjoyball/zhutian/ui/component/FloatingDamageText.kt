/*
 * Draws two battle overlays: floating damage or heal numbers, and full-screen flash effects. The
 * caller owns the popup and effect lists. Each item is keyed by its id and runs its own coroutine:
 * it flips an `animating` flag so that `animateFloatAsState` fades the item out, then reports the
 * id through a callback so the caller can drop it from its list. Items are independent, and their
 * only shared state is the caller's list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

import kotlinx.coroutines.delay

/**
 * 浮动伤害/治疗数字组件
 *
 * - 从受击点向上浮动 + 渐隐消失
 * - 暴击伤害: 粗体标题字号
 * - 颜色由飘字数据决定
 * - 动画结束后通知外部移除过期飘字
 */

// ==================== 飘浮伤害数字 ====================

/**
 * 飘浮伤害数字叠加层
 * [popups] 当前显示的飘字列表
 * [onPopupExpired] 飘字动画结束回调，传入飘字 id 通知外部移除
 */
@Composable
fun FloatingDamageOverlay(
    popups: List<DamagePopup>,
    onPopupExpired: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // TopStart alignment makes each popup's offset count from the overlay's top-left corner.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        popups.forEach { popup ->
            key(popup.id) {
                // Keying by id keeps each popup's remembered animation state with that popup;
                // otherwise removing an earlier popup would hand its state to the next one.
                DamagePopupItem(
                    popup = popup,
                    onExpired = { onPopupExpired(popup.id) },
                )
            }
        }
    }
}

/**
 * 单个飘浮伤害数字动画
 * 1200ms 动画: 向上移动 60dp + 渐隐
 * 开始后约 1450ms 通过 onExpired 回调通知移除
 */
@Composable
private fun DamagePopupItem(popup: DamagePopup, onExpired: () -> Unit) {
    // 入场动画触发
    var visible by remember { mutableStateOf(false) }
    // The animation only runs if this starts false. `animateFloatAsState` takes its first target
    // as its starting value, so a flag that began true would jump straight to the end with no
    // tween.
    var animating by remember { mutableStateOf(false) }

    // 向上移动动画
    val yOffset by animateFloatAsState(
        targetValue = if (animating) -60f else 0f,
        animationSpec = tween(durationMillis = 1200),
        label = "damage_y_offset",
    )

    // 渐隐动画
    val alpha by animateFloatAsState(
        targetValue = if (animating) 0f else 1f,
        animationSpec = tween(durationMillis = 1200),
        label = "damage_alpha",
    )

    // Keyed on `popup.id`, so the recompositions caused by each alpha or offset frame do not
    // restart this sequence.
    LaunchedEffect(popup.id) {
        visible = true
        animating = false
        // 短暂延迟后开始动画（让初始位置先渲染）
        delay(50)
        // Flipping the flag moves both targets at once: the offset goes 0 → -60 and alpha goes 1 →
        // 0, both over 1200ms.
        animating = true
        // 动画结束后通知移除
        delay(1450)
        // Expiry comes 1500ms after start (50 + 1450), after the 1250ms the fade needs. Hiding the
        // text here keeps it from drawing even if the caller keeps the popup.
        visible = false
        onExpired()
    }

    // `visible` is false on the first composition, so nothing is drawn until the effect runs.
    if (visible) {
        val textStyle = if (popup.isCrit) {
            InkTypography.titleMedium.copy(fontWeight = FontWeight.Bold)
        } else {
            InkTypography.bodyLarge
        }

        Text(
            text = popup.text,
            color = popup.color,
            textAlign = TextAlign.Center,
            style = textStyle,
            modifier = Modifier
                .offset(
                    x = (popup.x * 100).dp,
                    y = (popup.y * 100).dp + yOffset.dp,
                )
                .graphicsLayer { this.alpha = alpha },
        )
    }
}

// ==================== 受击/攻击特效叠加层 ====================

/**
 * 战斗特效叠加层
 *
 * - 暴击闪光: 全屏金色 flash alpha 0.3 → 0, 300ms
 * - 受击闪烁: 红色边框 vignette, alpha 0.5 → 0, 400ms
 * - 治疗光效: 翠青色脉冲, alpha 0.35 → 0, 500ms
 *
 * @param effects 当前活跃的特效列表
 * @param onEffectExpired 特效过期回调
 */
@Composable
fun BattleEffectOverlay(
    effects: List<BattleEffect>,
    onEffectExpired: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        effects.forEach { effect ->
            key(effect.id) {
                // Each effect type maps to one composable, and all of them report expiry with
                // their own id through the same callback.
                when (effect.type) {
                    BattleEffectType.CRIT_FLASH -> CritFlashEffect(effect, onEffectExpired)
                    BattleEffectType.DAMAGE_TAKEN -> DamageTakenEffect(effect, onEffectExpired)
                    BattleEffectType.HEAL_PULSE -> HealPulseEffect(effect, onEffectExpired)
                }
            }
        }
    }
}

/**
 * 暴击闪光效果
 * 全屏金色 flash, 0.3 → 0 渐隐
 */
@Composable
private fun CritFlashEffect(effect: BattleEffect, onExpired: (Long) -> Unit) {
    var animating by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(
        targetValue = if (animating) 0f else 0.3f,
        animationSpec = tween(durationMillis = 300),
        label = "crit_flash_alpha",
    )

    LaunchedEffect(effect.id) {
        animating = false
        // A 16ms wait lets the 0.3 starting alpha be drawn before the target switches to 0.
        delay(16) // 一帧后开始动画
        animating = true
        delay(400)
        // Fires 416ms after start (16 + 400), after the 300ms fade has finished.
        onExpired(effect.id)
    }

    // 全屏闪光覆盖
    androidx.compose.foundation.Canvas(
        modifier = Modifier.fillMaxSize().graphicsLayer { this.alpha = alpha },
    ) {
        // Fills the whole canvas with gold; its visible strength comes only from the layer alpha.
        drawRect(InkColors.gold)
    }
}

/**
 * 受击闪烁效果
 * 红色 vignette 边框, 0.5 → 0 渐隐
 */
@Composable
private fun DamageTakenEffect(effect: BattleEffect, onExpired: (Long) -> Unit) {
    var animating by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(
        targetValue = if (animating) 0f else 0.5f,
        animationSpec = tween(durationMillis = 400),
        label = "damage_vignette_alpha",
    )

    LaunchedEffect(effect.id) {
        animating = false
        delay(16)
        animating = true
        delay(500)
        // Fires 516ms after start, after the 400ms fade.
        onExpired(effect.id)
    }

    // 径向渐变红色 vignette
    val brush = Brush.radialGradient(
        colors = listOf(
            Color.Transparent,
            InkColors.cinnabar.copy(alpha = 0.6f),
        ),
    )

    androidx.compose.foundation.Canvas(
        modifier = Modifier.fillMaxSize().graphicsLayer { this.alpha = alpha },
    ) {
        drawRect(brush)
    }
}

/**
 * 治疗光效
 * 翠青色中心脉冲, 0.35 → 0 渐隐
 */
@Composable
private fun HealPulseEffect(effect: BattleEffect, onExpired: (Long) -> Unit) {
    var animating by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(
        targetValue = if (animating) 0f else 0.35f,
        animationSpec = tween(durationMillis = 500),
        label = "heal_pulse_alpha",
    )

    LaunchedEffect(effect.id) {
        animating = false
        delay(16)
        animating = true
        delay(600)
        // Fires 616ms after start, after the 500ms fade.
        onExpired(effect.id)
    }

    // 中心发散翠青色光
    val brush = Brush.radialGradient(
        colors = listOf(
            InkColors.jade.copy(alpha = 0.4f),
            Color.Transparent,
        ),
    )

    androidx.compose.foundation.Canvas(
        modifier = Modifier.fillMaxSize().graphicsLayer { this.alpha = alpha },
    ) {
        drawRect(brush)
    }
}
