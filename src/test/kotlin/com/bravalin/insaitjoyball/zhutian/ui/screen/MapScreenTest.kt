/*
 * Robolectric Compose tests of the map screen over the real Room database. A node is selected by
 * clicking its one-character marker ("落", or "■" for locked ones), and "前往探索" travels there.
 * `waitForText` polls for a substring for up to 10 s, idling the main looper 500 ms per poll. The
 * daily counter starts at 15/15 and drops by one for each travel. Teardown drains the looper, then
 * closes the database and calls destroyInstance.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.viewmodel.MapViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Each test creates its own character before the screen composes.
 */
@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Runs Room's executor and the ad's delayed callbacks until the text shows. */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun travellingToAnOpenNodeTriggersItsEventAndPaysIt() {
        // A balance of 0, so any payout from the node's event shows as an increase.
        val hero = runBlocking { repo.createNewCultivator("A", Cultivator(spiritStones = 0)) }
        val vm = MapViewModel(app)
        compose.setContent { MapScreen(rememberNavController(), vm) }
        // 落云宗 (炼气) is open to a new character; it is MapData's node_7 (星砂遗迹, ancient: x1.3)
        compose.onNodeWithText("落").performClick()
        // The counter shows once a node is selected and before any travel.
        waitForText("今日奇遇剩余：15/15")
        compose.onNodeWithText("前往探索").performClick()
        waitForText("节点加成x1.3")
        // One travel used: 15 → 14.
        waitForText("今日奇遇剩余：14/15")
        // Read after the counter has dropped, so the event's payout has been saved.
        val after = runBlocking { repo.getActiveCultivator()!! }
        assertTrue(after.spiritStones > hero.spiritStones)
    }

    @Test
    fun theAdRefillGivesTwoMoreEventsOnceTheDaysAreSpent() {
        // Recorded before the screen composes; this is the only map test that uses the ad refill.
        DaoyouApplication.setPrivacyAgreed(app)
        runBlocking { repo.createNewCultivator("A", Cultivator()) }
        val vm = MapViewModel(app)
        compose.setContent { MapScreen(rememberNavController(), vm) }
        compose.onNodeWithText("落").performClick()
        // 14 downTo 0 is 15 travels, each checked against its counter, ending at 0/15.
        for (left in 14 downTo 0) {
            waitForText("前往探索")
            compose.onNodeWithText("前往探索").performClick()
            waitForText("今日奇遇剩余：$left/15")
        }
        // A 16th travel with nothing left brings up the refill offer instead of an event.
        compose.onNodeWithText("前往探索").performClick()
        waitForText("观仙缘·补回奇遇次数")
        compose.onNodeWithText("观仙缘·补回奇遇次数").performClick()
        // The refill takes the counter from 0 to 2.
        waitForText("今日奇遇剩余：2/15")
        // The dialog is dismissed before the next travel.
        compose.onNodeWithText("知道了").performClick()
        compose.onNodeWithText("前往探索").performClick()
        // One of the two refilled events is used: 2 → 1.
        waitForText("今日奇遇剩余：1/15")
    }

    @Test
    fun aNodeAboveThePlayersRealmIsRefused() {
        runBlocking { repo.createNewCultivator("A", Cultivator()) }
        // No view model is passed, so MapScreen's default is used.
        compose.setContent { MapScreen(navController = rememberNavController()) }
        // the first locked marker is 天星城, which needs 筑基
        compose.onAllNodesWithText("■")[0].performClick()
        waitForText("此地图需要筑基境界才能进入")
        // A refused node shows no "前往探索" button.
        assertEquals(0, compose.onAllNodes(hasText("前往探索")).fetchSemanticsNodes().size)
    }
}
