/*
 * Builds the column content of a sect event card: a fixed title, the event's name and description,
 * then either choice buttons or the chosen outcome. The two MutableState holders drive the switch.
 * Picking a choice writes its outcome text into eventOutcome and reports the choice index to
 * applyEventChoice, so the card shows the outcome once Compose recomposes. The acknowledge button
 * then clears both states.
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

import com.bravalin.insaitjoyball.zhutian.preset.SectEvent
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.SectViewModel

/**
 * Both states are created by the caller and passed in, so this lambda holds no state of its own.
 */
internal fun sectEventCardContent(
    event: SectEvent,
    eventOutcome: MutableState<String?>,
    sectEvent: MutableState<SectEvent?>,
    viewModel: SectViewModel
): @Composable ColumnScope.() -> Unit = {
    Text(text = "宗门事件", color = InkColors.cinnabar, style = InkTextStyles.titleMedium)
    Spacer(Modifier.height(6.dp))
    Text(text = event.name, color = InkColors.ink, style = InkTextStyles.labelLarge)
    Spacer(Modifier.height(4.dp))
    Text(text = event.description, color = InkColors.inkLight, style = InkTextStyles.bodyMedium)
    // Once a choice was made its outcome is shown with an acknowledge button,
    // otherwise the first two choices are offered.
    if (eventOutcome.value != null) {
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))
        Text(text = eventOutcome.value!!, color = InkColors.jade, style = InkTextStyles.bodyMedium)
        Spacer(Modifier.height(8.dp))
        InkButton(
            "知道了",
            {
                // Both states are cleared because the outcome branch checks only eventOutcome. If
                // sectEvent alone were cleared, a later event would open with the old outcome text
                // already showing.
                sectEvent.value = null
                eventOutcome.value = null
            },
            Modifier.fillMaxWidth(),
            InkButtonVariant.SECONDARY
        )
    } else {
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))
        // Only the first two choices are ever offered. With zero or one choice, the card ends at
        // the divider and shows no button.
        if (event.choices.size >= 2) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Both buttons have weight 1f, so they split the row width equally after the 8 dp
                // gap.
                InkButton(
                    event.choices[0].text,
                    {
                        // The outcome text comes from the choice itself, not from the view model;
                        // index 0 tells applyEventChoice which choice was taken.
                        eventOutcome.value = event.choices[0].outcome
                        viewModel.applyEventChoice(event, 0)
                    },
                    Modifier.weight(1f),
                    InkButtonVariant.PRIMARY
                )
                InkButton(
                    event.choices[1].text,
                    {
                        eventOutcome.value = event.choices[1].outcome
                        viewModel.applyEventChoice(event, 1)
                    },
                    Modifier.weight(1f),
                    InkButtonVariant.SECONDARY
                )
            }
        }
    }
}
