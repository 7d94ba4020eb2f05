/*
 * Renders the skills screen from state holders passed in by the caller. The tab index chooses
 * which of two lists fills the scrolling area, and each list tracks its expanded row in its own
 * selection state. Reading these State values during composition subscribes the content to them,
 * so writes from tab clicks, row clicks or the caller redraw it. Clicks only write back into the
 * shared states or navigate, and the class keeps no state of its own.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

// Scaffold body of the skills screen: tab row, optional message, skill/technique list and navigation button.
internal class SkillsScreenContent(
    private val skills: State<List<Skill>>,
    private val techniques: State<List<Technique>>,
    private val navController: NavController,
    private val selectedTab: MutableIntState,
    private val tabs: List<String>,
    private val message: State<String?>,
    private val selectedSkill: MutableState<Skill?>,
    private val selectedTechnique: MutableState<Technique?>
) {
    /**
     * Takes the Scaffold's inner padding. It is applied after the background, so the paper colour
     * also fills the area under the bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(padding)
        ) {
            // selectedTab must stay within the indices of tabs, because the indicator looks up
            // tabPositions at that index.
            TabRow(
                selectedTabIndex = selectedTab.intValue,
                containerColor = InkColors.ink,
                contentColor = InkColors.gold,
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]),
                        color = InkColors.gold
                    )
                },
                tabs = {
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTab.intValue == index,
                            onClick = { selectedTab.intValue = index },
                            text = {
                                Text(
                                    text = title,
                                    fontSize = 13.sp,
                                    fontWeight = if (selectedTab.intValue == index) FontWeight.Bold else FontWeight.Normal,
                                    color = if (selectedTab.intValue == index) InkColors.gold else InkColors.ink
                                )
                            }
                        )
                    }
                }
            )

            // Copied to a local so the null check can smart-cast it, since State.value is an
            // interface property and cannot be smart-cast directly.
            val currentMessage = message.value
            if (currentMessage != null) {
                InkCard(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = currentMessage,
                        fontSize = 15.sp,
                        color = InkColors.ink,
                        lineHeight = 22.sp
                    )
                }
            }

            // weight(1f) gives the list all the height left after the tabs and the message, which
            // keeps the button below it on screen.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Index 0 shows skills, and every other index shows techniques.
                if (selectedTab.intValue == 0) {
                    // An empty list gets a single placeholder row, and the items call below then
                    // adds no rows.
                    if (skills.value.isEmpty()) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                                Text("暂无绝技", fontSize = 14.sp, color = InkColors.inkFaint)
                            }
                        }
                    }
                    // Rows are keyed by id, so ids must be unique within the list, because
                    // LazyColumn rejects duplicate keys. A click toggles the selection: with skill
                    // 3 expanded, clicking 5 selects 5 and collapses 3, and clicking 5 again
                    // clears the selection, so at most one skill is expanded.
                    items(skills.value.size, key = { idx -> skills.value[idx].id }) { idx ->
                        val skill = skills.value[idx]
                        Skill(
                            skill = skill,
                            isExpanded = selectedSkill.value?.id == skill.id,
                            onClick = { selectedSkill.value = if (selectedSkill.value?.id == skill.id) null else skill }
                        )
                    }
                } else {
                    if (techniques.value.isEmpty()) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                                Text("暂无技法", fontSize = 14.sp, color = InkColors.inkFaint)
                            }
                        }
                    }
                    // Uses the same id keys and toggle as skills but a separate selection state,
                    // so each tab keeps its expanded row when the user switches tabs.
                    items(techniques.value.size, key = { idx -> techniques.value[idx].id }) { idx ->
                        val tech = techniques.value[idx]
                        Technique(
                            technique = tech,
                            isExpanded = selectedTechnique.value?.id == tech.id,
                            onClick = { selectedTechnique.value = if (selectedTechnique.value?.id == tech.id) null else tech }
                        )
                    }
                }
            }

            // Navigates by the route string "enlightenment", which must match a destination in the
            // NavController's graph, or navigate throws.
            InkButton(
                text = "前往藏经阁",
                onClick = { navController.navigate("enlightenment") },
                modifier = Modifier.padding(16.dp),
                variant = InkButtonVariant.SECONDARY
            )
        }
    }
}
