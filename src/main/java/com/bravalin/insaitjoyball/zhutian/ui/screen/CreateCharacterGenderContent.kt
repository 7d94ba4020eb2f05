/*
 * Renders a gender picker as a title above a row of equal-width buttons, all driven by a
 * MutableState the caller owns. Clicking a button writes that state, and reading its value during
 * composition recomposes the row so the highlight follows the new choice.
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
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Content of the gender card: one button per gender, the selected one highlighted.
@Composable
internal fun ColumnScope.CreateCharacterGenderContent(selectedGender: MutableState<GenderType>) {
    Text("性别", color = InkColors.ink, style = InkTextStyles.titleSmall)
    Spacer(Modifier.height(8.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Loops over every GenderType constant in declaration order, so adding a constant adds a
        // button with no other change here.
        for (genderType in GenderType.entries) {
            // Arguments are positional: label, click handler, modifier, variant. weight(1f) splits
            // the row evenly, so with two genders each button gets half the width left after the 8
            // dp gap.
            InkButton(
                genderType.label,
                { selectedGender.value = genderType },
                Modifier.weight(1f),
                if (selectedGender.value == genderType) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
            )
        }
    }
}
