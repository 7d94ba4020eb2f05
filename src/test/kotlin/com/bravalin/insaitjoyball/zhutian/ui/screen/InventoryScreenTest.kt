/*
 * Robolectric Compose tests of the inventory screen and the character page, backed by the real
 * Room database. Each test creates a character and adds an item through InventoryRepository. It
 * then works the screen and waits with `until` on database state read through `hero` and `held`,
 * not on the UI alone. The database and repositories are fetched when the test object is built,
 * and teardown drains the main looper before it closes the database and calls destroyInstance.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.viewmodel.CultivatorDetailViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.InventoryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The inventory screen: use a pill from the screen; equip and unequip an artifact. */
@RunWith(RobolectricTestRunner::class)
class InventoryScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Fetched eagerly at construction, unlike the lazy fields in FormationScreenTest.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())
    private val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Room answers on its own threads and resumes on the main looper, which the rule does not run. */
    private fun until(done: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /**
     * Each call reads the active cultivator again from the database; `!!` fails the test if there
     * is none.
     */
    private fun hero() = runBlocking { cultivators.getActiveCultivator()!! }
    /**
     * Returns the active cultivator's inventory rows whose item definition has this name. A row
     * whose definition lookup returns null is dropped, because `?.name` is then null. The result
     * is a list so callers can check single() and quantity.
     */
    private fun held(name: String) = runBlocking {
        db.playerInventoryDao().getByCultivator(hero().id).filter { row ->
            db.itemDefinitionDao().getById(row.itemDefId)?.name == name
        }
    }

    @Test
    fun usingAPillFromTheInventoryScreenAppliesItsEffectAndRemovesOne() {
        // A default Cultivator; its lifespan is the baseline for the pill's effect.
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator()) }
        runBlocking {
            // Two pills, each with a CONSUME_GAIN_LIFESPAN effect of 10 years. One use should
            // leave a single row with quantity 1.
            inventory.addItem(me.id, Item(
                name = "延寿丹", type = ItemType.CONSUMABLE, quantity = 2, consumableType = ConsumableType.PILL,
                effects = listOf(EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 10)))
            ))
        }
        compose.setContent { InventoryScreen(rememberNavController()) }
        until { compose.onAllNodesWithText("延寿丹").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("延寿丹").onFirst().performClick()
        compose.onNodeWithText("使用").performClick()
        // Waits on the inventory table, not on the screen, for the use to finish.
        until { held("延寿丹").singleOrNull()?.quantity == 1 }
        // The gain equals the effect's "years" param: baseline + 10.
        assertEquals(me.lifespan + 10, hero().lifespan)
        compose.onNodeWithText("使用成功").assertExists()
    }

    @Test
    fun equippedInTheBagAndUnequippedOnTheCharacterPageAnArtifactMovesBetweenBagAndSlot() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator()) }
        runBlocking { inventory.addItem(me.id, Item(name = "青锋剑", type = ItemType.ARTIFACT, slot = EquipmentSlot.WEAPON)) }
        // the bag's 装备 and the character page's 卸下 (the inventory screen has no unequip button)
        var characterPage by mutableStateOf(false)
        // Both view models are created outside setContent, so they live through the switch between
        // the two screens.
        val bag = InventoryViewModel(app)
        val detail = CultivatorDetailViewModel(app)
        compose.setContent {
            if (characterPage) CultivatorDetailScreen(rememberNavController(), detail) else InventoryScreen(rememberNavController(), bag)
        }
        until { compose.onAllNodesWithText("青锋剑").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("青锋剑").onFirst().performClick()
        compose.onNodeWithText("装备").performClick()
        // Waits until the database records a weapon on the character.
        until { hero().equipped.weaponId != null }
        // Equipping also marks the bag row with the WEAPON slot.
        assertEquals(EquipmentSlot.WEAPON, held("青锋剑").single().equippedSlot)

        characterPage = true
        until { compose.onAllNodesWithText("卸下").fetchSemanticsNodes().isNotEmpty() }
        // Scrolled into view before clicking.
        compose.onNodeWithText("卸下").performScrollTo().performClick()
        until { hero().equipped.weaponId == null }
        // After unequipping, the same single row remains with no slot, so the artifact is back in
        // the bag, not removed.
        assertEquals(null, held("青锋剑").single().equippedSlot)
    }
}
