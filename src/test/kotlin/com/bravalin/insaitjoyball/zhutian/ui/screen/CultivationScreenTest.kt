/*
 * Drives the cultivation screen end to end under Robolectric: one cultivator in retreat is seeded
 * into the Room database, the nav host is opened at the "cultivation" route, and the reward-ad
 * button is tapped four times. The test then reads the stored retreat end time and the xianyuan
 * points back. Room and the ad's callbacks answer on the main looper, which the compose rule does
 * not run, so every wait also pumps that looper. The hero must be saved before setContent, because
 * the screen reads the active cultivator when it opens.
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
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.ui.component.XianyuanManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The cultivation screen driven as the player does: its reward ad, from the button to the reward. */
@RunWith(RobolectricTestRunner::class)
class CultivationScreenTest {
    /**
     * Hosts the composition and owns the clock that waitUntil polls.
     */
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Substring match, so a button whose label holds extra text still counts; this only checks and
     * never fails.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Runs Room's executor and the ad's callbacks until the text shows. */
    private fun waitFor(text: String) = compose.waitUntil(60_000) {
        // Each poll moves Robolectric's main-looper clock on by 500 ms, so the 60 s wait covers
        // many posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        has(text)
    }

    /**
     * A getter: each use builds a new repository over the same database singleton.
     */
    private val repo get() = CultivatorRepository(AppDatabase.getInstance(app).cultivatorDao())

    /**
     * Deletes every stored cultivator first, so the hero saved here is the only one
     * getActiveCultivator can return.
     */
    private fun only(hero: Cultivator) = runBlocking {
        repo.getAllCultivators().forEach { repo.deleteCultivator(it) }
        repo.saveCultivator(hero)
    }

    @Test
    fun retreatAdCutsTheCountdownThreeTimesADayAndGrantsXianyuan() {
        DaoyouApplication.setPrivacyAgreed(app)
        // Ten hours ahead: 10 × 3,600,000 ms = 36,000,000 ms, far more than the three 30-minute
        // cuts, so the retreat cannot end during the test.
        val end = System.currentTimeMillis() + 10L * 3600_000
        only(Cultivator(name = "闭关者", cultivationProgress = CultivationProgress(
            retreatStartTime = System.currentTimeMillis(), retreatEndtime = end, retreatGameYears = 600)))
        compose.setContent { DaoyouNavHost(rememberNavController(), startDestination = "cultivation") }
        // Four rounds, one past the daily cap of three cuts; each round pumps 10 × 200 ms = 2 s of
        // looper time so the ad can finish and pay out before the next tap.
        repeat(4) {
            waitFor("观仙缘·闭关CD减30分钟")
            compose.onNodeWithText("观仙缘·闭关CD减30分钟").performScrollTo().performClick()
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
        }
        // The fourth ad of the day is watched but cuts nothing.
        assertEquals(end - 3 * 30 * 60_000L, runBlocking { repo.getActiveCultivator()!! }.cultivationProgress.retreatEndtime)
        // 30 points for the day's first ad, 10 for each after it.
        assertEquals(60L, XianyuanManager.getPoints(app))
    }
}
