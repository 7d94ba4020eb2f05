/*
 * Robolectric Compose tests of the ranking screen over the real Room database. They cover the
 * once-a-day ranking reward, the sect tab's power value, and the duel tab's rival values. The sect
 * test first joins a sect and runs a weekly drill through SectViewModel, then shows the value on
 * RankingScreen through RankingViewModel. Waits use compose.waitUntil with a 5 s limit, and some
 * of them idle the main looper on each poll. Teardown drains the looper, then closes the database
 * and calls destroyInstance.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.viewmodel.RankingTab
import com.bravalin.insaitjoyball.zhutian.viewmodel.RankingViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.SectViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test creates a fresh character, so the ranking sees only that one player.
 */
@RunWith(RobolectricTestRunner::class)
class RankingScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun dailyRankingRewardIsClaimedFromTheScreenOncePerDay() {
        val repo = CultivatorRepository(db.cultivatorDao())
        // `hero.spiritStones` is the balance before the reward.
        val hero = runBlocking { repo.createNewCultivator("榜上道友", Cultivator()) }
        compose.setContent { RankingScreen(navController = rememberNavController()) }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("领取今日天骄榜奖励")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("领取今日天骄榜奖励").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("领取成功", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The claim raised the saved balance.
        assertTrue(runBlocking { repo.getActiveCultivator()!!.spiritStones } > hero.spiritStones)
        // A second claim on the same day shows the already-claimed text. performScrollTo fails if
        // that text is absent, so it works as the assertion.
        compose.onNodeWithText("领取今日天骄榜奖励").performScrollTo().performClick()
        compose.onNodeWithText("今日天骄榜奖励已领取。").performScrollTo()
    }

    @Test
    fun ownSectRanksOnTheSectTabByItsLevelAndPrestige() {
        runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("宗门道友", Cultivator(realm = RealmType.ZHU_JI)) }
        val sect = SectViewModel(app)
        // Joining finishes asynchronously, so the drill waits until hasSect is true.
        sect.joinSect("sword")
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); sect.hasSect.value == true }
        // The drill is not awaited here; the later waitUntil on the sect tab polls until its
        // effect shows.
        sect.doWeeklyDrill()
        val ranking = RankingViewModel(app)
        compose.setContent { RankingScreen(rememberNavController(), ranking) }
        compose.onNodeWithText("宗门").performClick()
        // level 1 and the drill's 200 prestige: 1 × 10,000 + 200 × 100
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("战力 30000")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun duelTabRivalsStandOnALadderOfTheirOwnValues() {
        runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("斗法道友", Cultivator()) }
        val ranking = RankingViewModel(app)
        compose.setContent { RankingScreen(rememberNavController(), ranking) }
        compose.onNodeWithText("斗法").performClick()
        // Waits on the view model's own state: the duel tab is selected and loading has finished.
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); ranking.currentTab.value == RankingTab.DOUFA && ranking.isLoading.value == false }
        // The player's own row is left out. More than one distinct value among the rivals means
        // they are not all given the same value.
        assertTrue(ranking.rankings.value!!.filterNot { it.isSelf }.map { it.value }.distinct().size > 1)
    }
}
