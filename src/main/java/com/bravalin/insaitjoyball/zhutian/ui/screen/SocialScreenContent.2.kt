/*
 * Draws the social screen: a header with a back button and centred title, a row of tabs plus an
 * encounter button, an optional message dialog, and a body picked by the current tab index. All
 * state is hoisted: the caller owns every holder, and this content writes back only to currentTab
 * and selectedNPC. Reading the holders' values here means a change to any of them redraws the
 * screen. Index 0 shows relationships and index 1 shows encounters.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPC
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun SocialScreenContent(
    paddingValues: PaddingValues,
    navController: NavController,
    tabs: List<String>,
    viewModel: SocialViewModel,
    currentTab: MutableIntState,
    message: State<String?>,
    npcs: State<List<NPC>>,
    selectedNPC: MutableState<NPC?>,
    encounters: State<List<SocialViewModel.EncounterEvent>>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .padding(paddingValues)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Pops the back stack to leave this screen; the returned boolean is ignored.
            InkButton(
                label = "返回",
                onClick = { navController.popBackStack() },
                variant = InkButtonVariant.GHOST
            )

            // This weighted spacer and the one after the title share the free width equally, which
            // keeps the title between them.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = "社交",
                style = InkTextStyles.titleMedium,
                color = InkColors.ink
            )

            Spacer(modifier = Modifier.weight(1f))

            // Balances the back button so the title stays centred
            Spacer(modifier = Modifier.width(60.dp))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each tab's list index is the value stored in currentTab, so the order of tabs must
            // match the when branches below. For example, with three labels, tapping the third
            // sets 2 and no body is drawn.
            tabs.forEachIndexed { index, tabLabel ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            if (currentTab.intValue == index) InkColors.cinnabar
                            else InkColors.paperDark
                        )
                        .clickable { currentTab.intValue = index }
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = tabLabel,
                        style = InkTextStyles.labelLarge,
                        color = if (currentTab.intValue == index) InkColors.paper
                        else InkColors.ink
                    )
                }
            }

            // Pushes the encounter button to the right end of the tab row.
            Spacer(modifier = Modifier.weight(1f))

            InkButton(
                label = "偶遇",
                variant = InkButtonVariant.PRIMARY,
                onClick = { viewModel.triggerEncounter() },
                modifier = Modifier.width(80.dp)
            )
        }

        // The dialog shows for as long as message.value is non-null. Dismissing it only calls
        // clearMessage, so it stays up until that state turns null.
        message.value?.let { msg ->
            InkDialog(
                title = "社交",
                onDismiss = { viewModel.clearMessage() }
            ) {
                Text(text = msg)
            }
        }

        // Any index other than 0 or 1 draws nothing below the tab row.
        when (currentTab.intValue) {
            // Both tabs report a tapped NPC by storing it in selectedNPC. This content never reads
            // that value itself.
            0 -> RelationshipsTab(npcs.value) { npc ->
                selectedNPC.value = npc
            }
            1 -> EncountersTab(encounters.value) { npc ->
                selectedNPC.value = npc
            }
        }
    }
}
