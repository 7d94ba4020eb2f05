/*
 * Crafting tests through DaoyouNavHost's "craft" route, split into three Robolectric classes that
 * share an abstract base. The base creates a cultivator with 1000 stones, adds one of each named
 * material and opens the hub. fillAndConfirm then puts both materials into a recipe card and
 * confirms in a dialog. Results are checked both as screen text and as repository contents.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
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
 * The craft hub opens the refining and alchemy furnaces, and a recipe is made from each screen.
 * One test per class: each class gets its own JVM and so its own application.
 */
abstract class CraftScreensTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Taken when the test object is built; with one test per class this is that test's
     * application.
     */
    protected val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    protected val cultivators = CultivatorRepository(db.cultivatorDao())
    /**
     * Built with both DAOs and the database; the tests read consumables, artifacts and materials
     * back through it.
     */
    protected val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Room answers on its own threads; crafting ticks 100 ms steps on the main looper. */
    protected fun until(done: () -> Boolean) = try {
        // Advances the main looper 100 ms per poll so the crafting ticks progress, for up to 15 s.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
    } catch (e: Throwable) {
        throw AssertionError(compose.onRoot().printToString(), e)
    }

    protected fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** A new cultivator (炼气初期) holding one of each material, with the recipe known. */
    protected fun openHubWith(vararg materials: Pair<String, MaterialType>): String {
        // Stones fixed at 1000 so the alchemy test can expect 910 after a 90-stone brew.
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator(spiritStones = 1000)) }
        runBlocking {
            // Each material is added as a separate MATERIAL item.
            materials.forEach { (name, type) -> inventory.addItem(me.id, Item(name = name, type = ItemType.MATERIAL, materialType = type)) }
        }
        compose.setContent { DaoyouNavHost(rememberNavController(), startDestination = "craft") }
        // The alchemy furnace label marks the hub as loaded.
        until { shown("炼丹炉") }
        return me.id
    }

    /** Puts one of each material into the recipe card, then confirms [label] in the dialog. */
    protected fun fillAndConfirm(label: String) {
        // Waits until both materials show as one held each.
        until { compose.onAllNodesWithText("背包 ×1").fetchSemanticsNodes().size == 2 }
        // Clicks the first enabled "+" twice, once per material, scrolling it into view each time.
        repeat(2) { compose.onAllNodes(hasText("+") and isEnabled()).onFirst().performScrollTo().performClick() }
        // The card's action button opens a confirmation dialog.
        compose.onAllNodes(hasText(label) and isEnabled()).onFirst().performScrollTo().performClick()
        // The same label is clicked again inside the dialog; matching on a dialog ancestor tells
        // it apart from the card's button.
        compose.onNode(hasText(label) and hasAnyAncestor(isDialog())).performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
class CraftAlchemyScreenTest : CraftScreensTest() {
    @Test
    fun aPillIsMadeOnTheAlchemyScreenOpenedFromTheHub() {
        // The recipe is marked discovered before the screen opens, so it is listed.
        RecipeDiscoveryRepository(app).discoverPillRecipe("chenlu_dan") // 灵露 + 凝气草
        val me = openHubWith("灵露" to MaterialType.TCDB, "凝气草" to MaterialType.HERB)
        compose.onNodeWithText("炼丹炉").performClick()
        until { shown("晨露丹") }
        fillAndConfirm("开炉炼丹")
        until { shown("丹成！晨露丹") }
        // The pill is the only consumable in the inventory.
        assertEquals(listOf("晨露丹"), runBlocking { inventory.getConsumables(me) }.map { it.name })
        // 1000 - 910 = 90 stones spent on the brew.
        assertEquals(910L, runBlocking { cultivators.getActiveCultivator()!!.spiritStones })
    }
}

@RunWith(RobolectricTestRunner::class)
class CraftRefineScreenTest : CraftScreensTest() {
    @Test
    fun anArtifactIsRefinedOnTheRefineScreenOpenedFromTheHub() {
        RecipeDiscoveryRepository(app).discoverArtifactRecipe("qingtong_jia") // 青铜矿 + 灵露
        val me = openHubWith("青铜矿" to MaterialType.ORE, "灵露" to MaterialType.TCDB)
        compose.onNodeWithText("炼器炉").performClick()
        until { shown("青铜甲") }
        fillAndConfirm("开炉炼器")
        until { shown("炼成！青铜甲") }
        // The refined artifact's name only has to start with the recipe name.
        assertTrue(runBlocking { inventory.getArtifacts(me) }.single().name.startsWith("青铜甲"))
        // Both materials are used up.
        assertTrue(runBlocking { inventory.getMaterials(me) }.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class CraftHubScreenTest : CraftScreensTest() {
    @Test
    fun aPillIsMadeOnTheHubFromAChosenMaterial() {
        // No recipe is discovered here; the hub makes a pill from one chosen material.
        val me = openHubWith("灵露" to MaterialType.TCDB)
        compose.onNodeWithText("丹药炼制").performClick()
        compose.onNodeWithText("灵露 ×1").assertIsDisplayed()
        compose.onNodeWithText("选入").performClick()
        compose.onNodeWithText("开炉丹药炼制").performScrollTo().performClick()
        until { shown("炼成！") }
        // Only the type is checked: exactly one consumable, and it is a pill, whatever its name.
        assertEquals(listOf(ConsumableType.PILL), runBlocking { inventory.getConsumables(me) }.map { it.consumableType })
        // The single chosen material is used up.
        assertTrue(runBlocking { inventory.getMaterials(me) }.isEmpty())
    }
}
