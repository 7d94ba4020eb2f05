/*
 * Draws the opponent realm picker inside a column: a heading, a hint line, then every RealmType
 * entry as a button laid out three per row. The chosen realm lives in a MutableState passed in by
 * the caller, so a click writes it there. The recomposition that follows redraws the selected
 * button as PRIMARY and the rest as GHOST.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

internal class RealmPickerContent(private val selectedRealm: MutableState<RealmType>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "\u9009\u62e9\u5bf9\u624b\u5883\u754c",
            color = InkColors.ink,
            style = InkTypography.titleSmall
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "\u53ea\u80fd\u6311\u6218\u76f8\u90bb1\u4e2a\u5927\u5883\u754c\u4ee5\u5185\u7684\u5bf9\u624b",
            color = InkColors.inkLight,
            style = InkTypography.bodySmall
        )
        Spacer(Modifier.height(8.dp))
        // Three realm buttons per row
        RealmType.entries.chunked(3).forEach { realmsInRow ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // With seven entries, for example, chunked(3) gives rows of 3, 3 and 1; each
                // button has weight 1, so a lone button in the last row spans the full width.
                realmsInRow.forEach { realm ->
                    InkButton(
                        realm.label,
                        { selectedRealm.value = realm },
                        Modifier.weight(1.0F),
                        if (selectedRealm.value == realm) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                    )
                }
            }
        }
    }
}
