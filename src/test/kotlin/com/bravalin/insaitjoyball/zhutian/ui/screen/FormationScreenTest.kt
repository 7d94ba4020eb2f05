/*
 * Robolectric Compose tests that drive the formation screen against a real Room database and the
 * "formation_data" shared preferences. Before each test a ZHU_JI character with 1000 spirit stones
 * is created. Each test then seeds the preferences (fragment progress or the learned set) and
 * sometimes the inventory. It opens the screen with its own FormationViewModel, clicks through the
 * flow and polls with `until`, which pumps the main looper because Room results resume there.
 * Teardown drains the looper before it closes the database and calls destroyInstance.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString

/** The formation route for a Foundation-stage character: learn from fragments, set up, place slot items. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class FormationScreenTest {
    @get:Rule
    val compose = createComposeRule()
    // Read when a test runs: the test object is built before that test's application.
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the database is fetched from the running test's application rather than when the
     * test object is built.
     */
    private val db by lazy { AppDatabase.getInstance(app) }
    private val cultivators by lazy { CultivatorRepository(db.cultivatorDao()) }
    /**
     * A getter, so every read and edit goes to the current application's preferences file.
     */
    private val prefs get() = app.getSharedPreferences("formation_data", Context.MODE_PRIVATE)
    private lateinit var me: Cultivator

    @Before
    fun foundationCharacter() {
        // The 1000-stone balance is the base for the setup-cost check: 1000 − 250 = 750.
        me = runBlocking { cultivators.createNewCultivator("A", Cultivator(realm = RealmType.ZHU_JI, spiritStones = 1000)) }
    }

    /**
     * The order matters: pending main-looper work runs first, then the database is closed, then
     * destroyInstance is called.
     */
    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Polls `done` for up to 5 s, idling the main looper before each check. On timeout it rethrows
     * as an AssertionError whose message is the printed semantics tree, so a failure shows what
     * was on screen.
     */
    private fun until(done: () -> Boolean) = try {
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    } catch (e: Throwable) {
        throw AssertionError(compose.onRoot().printToString(), e)
    }
    /**
     * onAllNodesWithText matches the whole text by default, so a label that only contains `text`
     * does not count.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads the balance straight from the database; `!!` fails the test if no active cultivator
     * exists.
     */
    private fun stones() = runBlocking { cultivators.getActiveCultivator()!!.spiritStones }

    private fun openFormationScreen() {
        // A fresh view model per test: the activity's store outlives a test here.
        val model = FormationViewModel(app)
        compose.setContent { FormationScreen(rememberNavController(), model) }
        // The "已学阵法" header showing means the screen has composed its first load.
        until { shown("已学阵法") }
    }

    @Test
    fun theRouteOpensForAFoundationCharacter() {
        // Goes through the nav host's "formation" destination instead of building the view model
        // directly.
        compose.setContent { DaoyouNavHost(rememberNavController(), startDestination = "formation") }
        until { shown("已学阵法") }
    }

    @Test
    fun enoughFragmentsLearnTheFormation() {
        // count equals required (3 of 3), so the fragment entry offers 学习. commit writes
        // synchronously before the screen reads it.
        prefs.edit().putString("formation_fragments", """[{"formationId":"ju_ling_zhen","count":3,"required":3}]""").commit()
        openFormationScreen()
        compose.onNodeWithText("残卷收集").performClick()
        until { shown("学习") }
        compose.onNodeWithText("学习").performClick()
        until { prefs.getStringSet("learned_formations", emptySet())!!.contains("ju_ling_zhen") }
        // A second view model loaded from the same preferences sees the count back at 0, so
        // learning used up the fragments and saved that.
        assertEquals(listOf(0), FormationViewModel(app).apply { load() }.fragments.value!!.map { it.count })
        until { shown("已学") }
    }

    @Test
    fun settingUpALearnedFormationCostsItsSetupCost() {
        // Seeding the learned set skips the learning step.
        prefs.edit().putStringSet("learned_formations", setOf("ju_ling_zhen")).commit()
        openFormationScreen()
        until { shown("聚灵阵") }
        // The name can match more than one node; the first one opens the formation's detail.
        compose.onAllNodesWithText("聚灵阵").onFirst().performClick()
        // 50 stones at Foundation (×5); the button shows once the balance has come from the database.
        until { shown("定阵（消耗 250 灵石）") }
        compose.onNodeWithText("定阵（消耗 250 灵石）").performClick()
        until { stones() == 750L }
        // The chosen formation is saved under "active_formation_id".
        assertEquals("ju_ling_zhen", prefs.getString("active_formation_id", null))
    }

    @Test
    fun placingItemsInSlotsChangesTheFormationBonus() {
        prefs.edit().putStringSet("learned_formations", setOf("ju_ling_zhen")).commit()
        runBlocking {
            // Two ores are added, enough to fill the two placements the test makes.
            InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
                .addItem(me.id, Item(name = "灵石矿", type = ItemType.MATERIAL, quantity = 2))
        }
        openFormationScreen()
        until { shown("聚灵阵") }
        compose.onAllNodesWithText("聚灵阵").onFirst().performClick()
        // the detail dialog's list composes its last row (布阵/排兵/破局) once scrolled to
        until { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText("布阵"))
        compose.onNodeWithText("布阵").performClick()
        val placeOre = hasText("灵石矿") and hasClickAction()
        // The number of clickable ore entries drops from 3 to 2 after one placement, and the test
        // uses that drop to know a placement took effect.
        until { compose.onAllNodes(placeOre).fetchSemanticsNodes().size == 3 }
        compose.onAllNodes(placeOre).onFirst().performClick()
        until { compose.onAllNodes(placeOre).fetchSemanticsNodes().size == 2 }
        // One ore gives no bonus yet; two give the defence bonus.
        assertEquals(false, shown("· 防御加成+10%"))
        compose.onAllNodes(placeOre).onFirst().performClick()
        until { shown("· 防御加成+10%") }
    }
}
