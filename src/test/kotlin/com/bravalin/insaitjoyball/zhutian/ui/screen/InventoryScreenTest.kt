package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import com.bravalin.insaitjoyball.zhutian.viewmodel.InventoryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The inventory screen: use a pill from the screen; equip and unequip an artifact. */
@RunWith(RobolectricTestRunner::class)
class InventoryScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())
    private val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    private fun hero() = runBlocking { cultivators.getActiveCultivator()!! }
    private fun held(name: String) = runBlocking {
        db.playerInventoryDao().getByCultivator(hero().id).filter { row ->
            db.itemDefinitionDao().getById(row.itemDefId)?.name == name
        }
    }

    @Test
    fun usingAPillFromTheInventoryScreenAppliesItsEffectAndRemovesOne() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator()) }
        runBlocking {
            inventory.addItem(me.id, Item(
                name = "延寿丹", type = ItemType.CONSUMABLE, quantity = 2, consumableType = ConsumableType.PILL,
                effects = listOf(EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to 10)))
            ))
        }
        compose.setContent { InventoryScreen(rememberNavController()) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("延寿丹").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("延寿丹").onFirst().performClick()
        compose.onNodeWithText("使用").performClick()
        compose.waitUntil(5_000) { held("延寿丹").singleOrNull()?.quantity == 1 }
        assertEquals(me.lifespan + 10, hero().lifespan)
        compose.onNodeWithText("寿元 +10").assertExists()
    }

    @Test
    fun equipAndUnequipMoveAnArtifactBetweenBagAndSlot() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator()) }
        runBlocking { inventory.addItem(me.id, Item(name = "青锋剑", type = ItemType.ARTIFACT, slot = EquipmentSlot.WEAPON)) }
        val vm = InventoryViewModel(app)
        vm.loadActiveInventory()
        compose.waitUntil(5_000) { vm.items.value!!.isNotEmpty() }
        val sword = vm.items.value!!.single()

        vm.equipItem(sword)
        compose.waitUntil(5_000) { hero().equipped.weaponId == sword.id }
        assertEquals(EquipmentSlot.WEAPON, held("青锋剑").single().equippedSlot)

        vm.unequip(EquipmentSlot.WEAPON)
        compose.waitUntil(5_000) { hero().equipped.weaponId == null }
        assertEquals(null, held("青锋剑").single().equippedSlot)
    }
}
