/*
 * Draws a modal dialog on a bordered, paper-coloured surface, with a title, a divider, caller
 * content and an optional row of buttons. Closing from outside always goes through onDismiss,
 * while each button can take its own handler or fall back to onDismiss.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * 朱天纪  -  水墨对话框
 * 标题 + 内容；给出 confirmText 或 onDismissPress 时底部显示按钮行：
 * 左侧 dismissText（onDismissPress，未给则 onDismiss），右侧 confirmText（onConfirm，未给则 onDismiss）。
 * 点外部或返回键只调用 onDismiss。
 */
@Composable
fun InkDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String? = null,
    onConfirm: (() -> Unit)? = null,
    dismissText: String = "取消",
    onDismissPress: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // onDismiss is the Dialog's onDismissRequest, so a tap outside or the back key only reports
    // the request; the caller has to stop composing InkDialog for it to disappear.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = InkColors.paper,
            contentColor = InkColors.ink,
            border = BorderStroke(1.dp, InkColors.inkFaint),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(text = title, color = InkColors.ink, style = InkTypography.titleMedium)
                InkDivider()
                content()
                // Passing onConfirm without confirmText shows no buttons at all, so the dialog can
                // then close only through onDismiss.
                if (confirmText != null || onDismissPress != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Both buttons use weight 1f, so two buttons split the row evenly and a
                        // lone dismiss button fills it.
                        InkButton(
                            text = dismissText,
                            onClick = onDismissPress ?: onDismiss,
                            modifier = Modifier.weight(1f),
                            variant = InkButtonVariant.GHOST,
                        )
                        // With confirmText set and onConfirm null, the confirm button simply calls
                        // onDismiss.
                        if (confirmText != null) {
                            InkButton(
                                text = confirmText,
                                onClick = onConfirm ?: onDismiss,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}
