/*
 * Wraps a Material3 OutlinedTextField in the ink theme's type, a 4dp rounded outline and fixed
 * colours. The caller owns the text: the current value comes in, and every edit goes back out
 * through onValueChange.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * 朱天纪  -  输入框
 * 描边输入框；label 为浮动标签，placeholder 为空时的提示，二者为空串时不显示。
 */
@Composable
fun InkInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    modifier: Modifier = Modifier,
    placeholder: String = "",
    singleLine: Boolean = true,
) {
    // fillMaxWidth is chained after the caller's modifier, so the field always spans the available
    // width. Cinnabar marks the focused border, label and cursor, while unfocused parts use
    // lighter ink shades. Passing null instead of an empty Text makes OutlinedTextField leave the
    // label or placeholder slot out entirely.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = InkTypography.bodyMedium,
        label = if (label.isNotEmpty()) { { Text(label, style = InkTypography.labelSmall) } } else null,
        placeholder = if (placeholder.isNotEmpty()) { { Text(placeholder, style = InkTypography.bodySmall) } } else null,
        singleLine = singleLine,
        shape = RoundedCornerShape(4.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = InkColors.ink,
            unfocusedTextColor = InkColors.ink,
            focusedBorderColor = InkColors.cinnabar,
            unfocusedBorderColor = InkColors.inkFaint,
            focusedLabelColor = InkColors.cinnabar,
            unfocusedLabelColor = InkColors.inkLight,
            focusedPlaceholderColor = InkColors.inkFaint,
            unfocusedPlaceholderColor = InkColors.inkFaint,
            cursorColor = InkColors.cinnabar,
        ),
    )
}
