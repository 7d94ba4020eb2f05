/*
 * Renders a full-width themed button in one of four styles picked by InkButtonVariant, each built
 * on a Material3 Button or OutlinedButton. Every branch wraps the caller's onClick so
 * SoundManager.playClick() runs first, then the callback. The branches share one shape, one
 * padding rule and the labelLarge text style. They differ only in fill, border, disabled colours
 * and whether the label may wrap.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.util.SoundManager

/**
 * 国风按钮组件
 * @param text 按钮文字
 * @param onClick 点击回调
 * @param modifier 外层 Modifier
 * @param variant 变体样式
 * @param enabled 是否可用
 * @param loading 是否加载中（未使用）
 * @param compact 紧凑模式：内边距 6,8，而非 24,10
 */
@Composable
fun InkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: InkButtonVariant = InkButtonVariant.PRIMARY,
    enabled: Boolean = true,
    loading: Boolean = false,
    compact: Boolean = false,
) {
    // A single shape instance is reused by every branch, so corners match across variants.
    val shape = RoundedCornerShape(4.dp)  // 按钮4dp圆角

    // Each branch appends fillMaxWidth after the caller's modifier, so a width set by the caller
    // earlier in the chain still takes precedence over the fill.
    when (variant) {
        // contentPadding in each branch is PaddingValues(horizontal, vertical). Compact gives 6dp
        // sides and 8dp top and bottom, against 24dp and 10dp, which frees 36dp of label width in
        // total.
        InkButtonVariant.GHOST -> {
            // Outlined style with a transparent container and a 1dp ink border. When disabled,
            // only the content colour drops to 40% alpha; the border stroke is unchanged.
            OutlinedButton(
                onClick = { SoundManager.playClick(); onClick() },
                modifier = modifier.fillMaxWidth(),
                enabled = enabled,
                shape = shape,
                border = BorderStroke(1.dp, InkColors.ink),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                    contentColor = InkColors.ink,
                    disabledContentColor = InkColors.ink.copy(alpha = 0.4f),
                ),
                contentPadding = if (compact) PaddingValues(6.dp, 8.dp) else PaddingValues(24.dp, 10.dp),
            ) {
                // softWrap false plus maxLines 1 keeps the label on one line, so long text is cut
                // rather than wrapped.
                Text(
                    text = text,
                    style = InkTypography.labelLarge,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
        // Cinnabar fill with paper text. The disabled state keeps the same hues but lowers the
        // container alpha to 0.4 and the text alpha to 0.6.
        InkButtonVariant.PRIMARY -> {
            Button(
                onClick = { SoundManager.playClick(); onClick() },
                modifier = modifier.fillMaxWidth(),
                enabled = enabled,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = InkColors.cinnabar,
                    contentColor = InkColors.paper,
                    disabledContainerColor = InkColors.cinnabar.copy(alpha = 0.4f),
                    disabledContentColor = InkColors.paper.copy(alpha = 0.6f),
                ),
                contentPadding = if (compact) PaddingValues(6.dp, 8.dp) else PaddingValues(24.dp, 10.dp),
            ) {
                // Unlike the other variants, no line limit is set here, so a long label can wrap
                // and make the button taller.
                Text(
                    text = text,
                    style = InkTypography.labelLarge,
                )
            }
        }
        InkButtonVariant.SECONDARY -> {
            // Same alpha rules as the primary variant, but filled with ink instead of cinnabar.
            Button(
                onClick = { SoundManager.playClick(); onClick() },
                modifier = modifier.fillMaxWidth(),
                enabled = enabled,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = InkColors.ink,
                    contentColor = InkColors.paper,
                    disabledContainerColor = InkColors.ink.copy(alpha = 0.4f),
                    disabledContentColor = InkColors.paper.copy(alpha = 0.6f),
                ),
                contentPadding = if (compact) PaddingValues(6.dp, 8.dp) else PaddingValues(24.dp, 10.dp),
            ) {
                // Limited to one line, like the danger and ghost labels.
                Text(
                    text = text,
                    style = InkTypography.labelLarge,
                    maxLines = 1,
                )
            }
        }
        InkButtonVariant.DANGER -> {
            // The fill is a fixed colour literal rather than an InkColors entry, with the same 0.4
            // and 0.6 disabled alphas.
            Button(
                onClick = { SoundManager.playClick(); onClick() },
                modifier = modifier.fillMaxWidth(),
                enabled = enabled,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF8B0000),
                    contentColor = InkColors.paper,
                    disabledContainerColor = Color(0xFF8B0000).copy(alpha = 0.4f),
                    disabledContentColor = InkColors.paper.copy(alpha = 0.6f),
                ),
                contentPadding = if (compact) PaddingValues(6.dp, 8.dp) else PaddingValues(24.dp, 10.dp),
            ) {
                // Same single-line label as the secondary variant.
                Text(
                    text = text,
                    style = InkTypography.labelLarge,
                    maxLines = 1,
                )
            }
        }
    }
}
