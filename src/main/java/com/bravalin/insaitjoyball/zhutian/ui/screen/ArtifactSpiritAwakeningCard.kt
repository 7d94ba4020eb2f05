/*
 * Builds the card that shows whether a bonded artifact meets its spirit's awakening conditions and
 * opens the awakening task list. Each condition is shown as a label coloured by whether it is met.
 * The button asks the view model for the artifact's tasks and then sets the caller-owned dialog
 * flag. The dialog's visibility lives in that flag, not in this card.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpirit
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritAwakeningCard(
    vm: ArtifactSpiritViewModel,
    artifact: BondedArtifact,
    spirit: ArtifactSpirit,
    showAwakeningDialog: MutableState<Boolean>,
) {
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "觉醒条件：",
                style = InkTextStyles.labelMedium,
                color = InkColors.ink,
            )
            Spacer(modifier = Modifier.width(4.dp))

            // The level check is inclusive. With a threshold of 10, level 10 counts as met (jade)
            // and level 9 does not (cinnabar).
            val awakeningLevelMet = artifact.level >= spirit.awakeningThreshold
            // The intimacy requirement of 80 is hardcoded here and in the label text below. If the
            // value changes, both must change together, or the colour and the wording will
            // disagree.
            val awakeningIntimacyMet = artifact.intimacy >= 80

            // The colour is the only cue for a met condition: jade when met, cinnabar when not.
            // The text stays the same either way.
            Text(
                "Lv.${spirit.awakeningThreshold}",
                color = if (awakeningLevelMet) InkColors.jade else InkColors.cinnabar,
                style = InkTextStyles.labelSmall,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                "亲密度80",
                color = if (awakeningIntimacyMet) InkColors.jade else InkColors.cinnabar,
                style = InkTextStyles.labelSmall,
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // The click lambda is remembered and keyed on the view model and the artifact. A new
        // lambda is built only when one of those changes, so it never targets a stale artifact.
        val onClickAwakeningTasks = remember(vm, artifact) {
            {
                // Tasks are requested for this artifact before the flag is set, so the request is
                // issued before the dialog is asked to show.
                vm.loadAwakeningTasks(artifact)
                showAwakeningDialog.value = true
            }
        }
        InkButton(
            text = "查看觉醒任务",
            onClick = onClickAwakeningTasks,
        )
    }
}
