/*
 * Tests the cave screen for a ZHU_JI character with 1000 stones. Layouts are seeded by writing a
 * Gson CaveGrid into "cave_grid" of "cave_data" before the screen opens. @Before creates the
 * character and openCave shows the screen, waiting for the balance label. Each test then acts and
 * polls with until(), reading the balance back from the repository. The tall 1600 dp qualifier
 * gives the grid and its buttons room.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPosition
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString

/** The cave route for a Foundation-stage character: place a building, collect production, feng-shui penalty. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class CaveScreenTest {
    @get:Rule
    val compose = createComposeRule()
    // Read when a test runs: the test object is built before that test's application.
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the database is opened for the running test's application on first use, not when
     * the object is built.
     */
    private val db by lazy { AppDatabase.getInstance(app) }
    private val cultivators by lazy { CultivatorRepository(db.cultivatorDao()) }
    /**
     * A getter, so each call resolves through the current application.
     */
    private val prefs get() = app.getSharedPreferences("cave_data", Context.MODE_PRIVATE)

    @Before
    fun foundationCharacter() {
        runBlocking { cultivators.createNewCultivator("A", Cultivator(realm = RealmType.ZHU_JI, spiritStones = 1000)) }
    }

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    private fun until(done: () -> Boolean) = try {
        // Polls for up to 5 s, idling the main looper before each check; on timeout it rethrows
        // with the semantics tree.
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    } catch (e: Throwable) {
        throw AssertionError(compose.onRoot().printToString(), e)
    }
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads the balance from the database rather than the UI, so it proves the cost or payout was
     * saved.
     */
    private fun stones() = runBlocking { cultivators.getActiveCultivator()!!.spiritStones }

    private fun building(templateId: String, name: String, element: ElementType, col: Int, collectedAt: Long) =
        Building("b_$templateId", templateId, name, element, 1, BuildingPosition(0, col), collectedAt, false, 0L, 0)

    private fun saveGrid(vararg buildings: Building) =
        prefs.edit().putString("cave_grid", JsonHelper.gson.toJson(CaveGrid(4, buildings.toList()))).commit()

    private fun openCave(route: Boolean = false) {
        // A fresh view model per test: the activity's store outlives a test here.
        val model = CaveViewModel(app)
        // With route = true the cave is reached through DaoyouNavHost's "cave" route instead of
        // passing model to CaveScreen.
        compose.setContent { if (route) DaoyouNavHost(rememberNavController(), startDestination = "cave") else CaveScreen(rememberNavController(), model) }
        // 1000 stones on screen means the character has loaded.
        until { shown("灵石：1000") }
    }

    @Test
    fun placingABuildingCostsItsPriceAndShowsInTheGrid() {
        openCave()
        // Tapping an empty cell brings up the building choices, each listed with its element and
        // price.
        compose.onNodeWithTag("cave_cell_0_0").performClick()
        until { shown("木屋（木·80灵石）") }
        compose.onNodeWithText("木屋（木·80灵石）").performClick()
        // 1000 - 80 = 920 once the build is paid for.
        until { stones() == 920L }
        compose.onNodeWithTag("cave_cell_0_0").assertTextContains("木屋", substring = true)
        // The saved grid now contains the template id "muwu".
        assertTrue(prefs.getString("cave_grid", "")!!.contains("muwu"))
    }

    @Test
    fun collectingAfterTwoHoursPaysTheProductionOnce() {
        // A wooden house makes 20 stones an hour (its own feng shui +1% is truncated away).
        saveGrid(building("muwu", "木屋", ElementType.WOOD, 0, System.currentTimeMillis() - 2 * 3_600_000L))
        openCave()
        compose.onNodeWithText("一键收取").performClick()
        // 20 per hour × 2 hours = 40, so the balance becomes 1040.
        until { stones() == 1040L }
        compose.onNodeWithText("一键收取").performClick()
        // A second collection right after pays nothing and shows the nothing-to-collect message.
        until { shown("暂无可收取的产出") }
        assertEquals(1040L, stones())
    }

    @Test
    fun metalNextToWoodTakesTheFengShuiPenalty() {
        val now = System.currentTimeMillis()
        // Wood at column 0 and metal at column 1, adjacent in row 0, both stamped with the current
        // time.
        saveGrid(building("muwu", "木屋", ElementType.WOOD, 0, now), building("lianqi_fang", "炼器坊", ElementType.METAL, 1, now))
        openCave(route = true)
        // Template bonuses 1% + 2%, metal cuts wood -4%.
        until { shown("风水：平（-1.0%）") }
        // The details view names the clash and the pair of buildings that causes it.
        compose.onNodeWithText("详情").performClick()
        until { shown("五行相克：-4%") }
        assertTrue(shown("炼器坊(金)✕木屋(木) -4%"))
    }
}
