/*
 * Shows a title above a text input bound two-way to a caller-owned MutableState<String>: the field
 * displays name.value, and each edit replaces it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Content of the name card on the character creation screen.
@Composable
internal fun ColumnScope.CreateCharacterNameContent(name: MutableState<String>) {
    Text("道号", color = InkColors.ink, style = InkTextStyles.titleSmall)
    Spacer(Modifier.height(8.dp))
    // Each edit is stored exactly as typed, with no trimming or length check here, so any name
    // validation must happen where the state is read.
    InkInput(name.value, { name.value = it }, "请输入道号", Modifier.fillMaxWidth())
}
