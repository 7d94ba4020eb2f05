/*
 * Renders the home screen body as one scrolling column. When cultivatorState holds a cultivator it
 * shows the summary, an optional story guide card, chapter progress, several state-driven dialogs
 * and cards, and the daily, bottleneck, long-term and rumor sections; otherwise it shows
 * NoCharacterGuide. The mutable states passed in are shared with the child sections: the section
 * callbacks write lockMessage and the dialog clears it. The random event flow moves through
 * randomEvent and eventOutcome in two phases. Reading each state's value here makes a change to it
 * recompose the screen.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryEngine
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryGuideEngine
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryGuideStep
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryProgress
import com.bravalin.insaitjoyball.zhutian.preset.RandomEventSystem
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldChatViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * 首页主体内容：有角色时依次展示各功能区块与弹窗，无角色时展示创建引导。
 */
class HomeScreenPaddingContent(
    private val contentScrollState: ScrollState,
    private val navController: NavController,
    private val cultivatorState: State<Cultivator?>,
    private val currentGuideStep: MutableState<StoryGuideStep?>,
    private val storyPrefs: SharedPreferences,
    private val storyProgress: StoryProgress,
    private val viewModel: GameViewModel,
    private val lockMessage: MutableState<String?>,
    private val offlineAdResult: State<GameViewModel.OfflineAdResult?>,
    private val randomEvent: MutableState<RandomEventSystem.RandomEvent?>,
    private val eventOutcome: MutableState<RandomEventSystem.EventOutcome?>,
    private val adState: AdHelperState,
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
    private val context: Context,
    private val stagePlan: State<GameViewModel.StagePlan?>,
    private val chatViewModel: WorldChatViewModel
) {

    /**
     * The operator form lets the instance be called like a composable function with the padding
     * passed in.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The background is drawn before any padding, so the paper colour fills the inset area.
        // The outer insets stay fixed, while the 16dp padding sits inside the scroll and moves
        // with the content. Each child, including every wrapping Column, gets 12dp spacing.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(paddingValues)
                .verticalScroll(contentScrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            HomeHeader()
            cultivatorState.value?.let { cultivator ->
                Column {
                    CharacterSummarySection(cultivator, viewModel, navController, storyPrefs)
                }

                val step = currentGuideStep.value
                // The card appears only while a step exists and the prefs do not mark the guide
                // completed.
                if (step != null && !StoryGuideEngine.isCompleted(storyPrefs)) {
                    StoryGuideCard(step, {
                        // 跳转到引导目标页面，"home" 留在当前页
                        when (step.targetScreen) {
                            "market" -> navController.navigate("market")
                            "map" -> navController.navigate("map")
                            "home" -> Unit
                            "sect" -> navController.navigate("sect")
                            "beast" -> navController.navigate("spirit_beast")
                        }
                        // The action is reported whatever targetScreen is, including "home" or any
                        // unmatched value, which navigates nowhere.
                        StoryGuideEngine.reportAction(storyPrefs, step.targetAction)
                        // This re-reads after reporting so the card shows the next step. A null
                        // result hides it on recomposition.
                        currentGuideStep.value = StoryGuideEngine.getCurrentStepData(storyPrefs)
                    })
                }

                val currentChapter = storyProgress.currentChapter
                val chapterProgress = StoryEngine.getChapterProgress(storyProgress, currentChapter)
                // Both conditions must hold. For example, chapter 0, or chapter 2 with progress
                // 0f, shows no card.
                if (currentChapter > 0 && chapterProgress > 0f) {
                    StoryProgressCard(currentChapter, chapterProgress)
                }

                // The dialog stays while lockMessage is non-null. Dismissing sets it to null,
                // which removes the dialog on the next composition.
                lockMessage.value?.let { message ->
                    InkDialog("\u529f\u80fd\u672a\u89e3\u9501", { lockMessage.value = null }) {
                        Text(text = message)
                    }
                }

                // result.success picks the title. The dialog stays until offlineAdResult becomes
                // null.
                offlineAdResult.value?.let { result ->
                    val title = if (result.success) "\u89c2\u4ed9\u7f18\u00b7\u6536\u76ca\u7ffb\u500d"
                    else "\u89c2\u4ed9\u7f18\u00b7\u63d0\u793a"
                    // Dismissing and the confirm button make the same call, so both close paths
                    // behave alike.
                    InkDialog(title, { viewModel.clearOfflineAdResult() }) {
                        Column {
                            OfflineAdResultContent(result, viewModel)
                            TextButton(onClick = { viewModel.clearOfflineAdResult() }) {
                                Text(text = "\u786e\u5b9a")
                            }
                        }
                    }
                }

                randomEvent.value?.let { event ->
                    val outcome = eventOutcome.value
                    // A null outcome means the event has not been chosen yet, so the event card
                    // shows.
                    if (outcome == null) {
                        RandomEventCard(event, {
                            // The outcome is rolled once per choice. Storing it moves the UI to
                            // the outcome card, and its effects are applied right away.
                            val rolled = RandomEventSystem.rollOutcome(event)
                            eventOutcome.value = rolled
                            viewModel.applyRandomEventEffects(rolled.effects)
                        }, { randomEvent.value = null })
                    } else {
                        RandomEventOutcomeCard(outcome, {
                            // Both states are cleared so the next event starts again in the first
                            // phase.
                            randomEvent.value = null
                            eventOutcome.value = null
                        })
                    }
                }

                Column {
                    // The lock callback writes lockMessage, which opens the dialog above.
                    DailyRouteSection(
                        cultivator,
                        viewModel,
                        stagePlan.value,
                        navController,
                        { lockMessage.value = it },
                        adState,
                        toastState,
                        scope,
                        context,
                        storyPrefs
                    )
                }

                Column {
                    // stagePlan.value may be null here and is passed through unchanged.
                    BottleneckSection(cultivator, stagePlan.value)
                }

                Column {
                    LongTermSection(cultivator, stagePlan.value, navController, { lockMessage.value = it })
                }

                Column {
                    LocalRumorsSection(chatViewModel, navController)
                }
                // The let result stays non-null, so the elvis branch runs only when there is no
                // cultivator.
                Unit
            } ?: NoCharacterGuide(navController)
        }
    }
}
