/*
 * Exercises the data layer against the application's real database under Robolectric, through the
 * same repositories the view models build over its DAOs. Each test gets the shared instance from
 * AppDatabase.getInstance, wraps the DAOs it needs in repositories, and asserts what comes back
 * after writes: active and saved cultivators, stacked and equipped inventory, battle history, the
 * seeded item catalogue and learned techniques, and pill recipe discovery. After every test the
 * database is closed and AppDatabase.destroyInstance is called, so the next test's getInstance
 * call does not get the instance this test closed. The suspend-style repository calls run inside
 * runBlocking; the recipe repository is called directly.
 */
package com.bravalin.insaitjoyball.zhutian.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.BattleRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The real database, opened as the view models open it, through the repositories they build. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit 4 builds a new test class instance for each test method, so this lookup and the
     * repository below run again before every test, after the previous test's teardown.
     */
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())

    /**
     * Closing comes before destroyInstance, so the handle this test opened is shut before the
     * shared reference is dropped.
     */
    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun createdCultivatorIsSavedToASlotAndLoadedBackFromIt() = runBlocking {
        // A newly created cultivator is expected to become the active one, which the next
        // assertion checks by id.
        val hero = cultivators.createNewCultivator("\u674e\u51e1", Cultivator(realm = RealmType.ZHU_JI))
        assertEquals(hero.id, cultivators.getActiveCultivator()?.id)

        cultivators.saveToSlot(hero, "slot_1")
        // The slot name given to saveToSlot is read back through each save's origin field, and
        // exactly one save is expected.
        assertEquals(listOf("slot_1"), cultivators.getSaveSlots().map { it.origin })

        // loadSlot returns null for an unknown slot; the !! makes the test fail there rather than
        // later.
        val loaded = cultivators.loadSlot("slot_1")!!
        assertEquals("\u674e\u51e1", loaded.name)
        // Loading keeps the realm that was passed in at creation, not a default.
        assertEquals(RealmType.ZHU_JI, loaded.realm)
        // Loading deactivates the others, so the slot's copy is now the one active cultivator.
        assertEquals(loaded.id, cultivators.getActiveCultivator()?.id)
    }

    @Test
    fun inventoryItemsStackEquipIntoOneSlotAndAreRemoved() = runBlocking {
        val hero = cultivators.createNewCultivator("A", Cultivator())
        // The inventory repository takes the cultivator DAO and the database as well, since
        // equipping writes to the cultivator's equipped record.
        val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
        val pill = Item(name = "\u56de\u6625\u4e39", type = ItemType.CONSUMABLE, consumableType = ConsumableType.PILL, quantity = 2)
        inventory.addItem(hero.id, pill)
        // Adding the same consumable again with quantity 3 merges into the existing stack instead
        // of making a second row, so 2 + 3 gives the 5 checked below.
        inventory.addItem(hero.id, pill.copy(quantity = 3))
        val stack = inventory.getConsumables(hero.id).single()
        assertEquals(5, stack.quantity)
        // Removing 2 from a stack of 5 leaves one stack of 3; single() would fail if a partial
        // removal split or duplicated the row.
        inventory.removeItem(hero.id, stack.id, 2)
        assertEquals(3, inventory.getConsumables(hero.id).single().quantity)

        inventory.addItem(hero.id, Item(name = "\u9752\u950b\u5251", type = ItemType.ARTIFACT, slot = EquipmentSlot.WEAPON))
        inventory.addItem(hero.id, Item(name = "\u7384\u94c1\u5251", type = ItemType.ARTIFACT, slot = EquipmentSlot.WEAPON))
        // Sorting by name makes first and second the same items on every run; the destructuring
        // needs at least two artifacts.
        val (first, second) = inventory.getArtifacts(hero.id).sortedBy { it.name }
        inventory.equipItem(hero.id, first.id, EquipmentSlot.WEAPON)
        inventory.equipItem(hero.id, second.id, EquipmentSlot.WEAPON)
        // The slot holds one item: equipping the second takes the first off.
        val equipped = db.playerInventoryDao().getEquippedItems(hero.id)
        assertEquals(listOf(second.id), equipped.map { it.id })
        // Equipping also writes the item id into the cultivator's own equipped weapon field, so
        // the inventory and the cultivator agree.
        assertEquals(second.id, db.cultivatorDao().getById(hero.id)!!.equipped.weaponId)

        // Without a quantity, removeItem takes away the whole item, and the next assertion shows
        // it is unequipped too.
        inventory.removeItem(hero.id, second.id)
        assertTrue(db.playerInventoryDao().getEquippedItems(hero.id).isEmpty())
        assertEquals(listOf(first.id), inventory.getArtifacts(hero.id).map { it.id })
    }

    @Test
    fun battlesAreRecordedListedNewestFirstAndGoWithTheirCultivator() = runBlocking {
        val hero = cultivators.createNewCultivator("A", Cultivator())
        val battles = BattleRepository(db.battleRecordDao())
        // createdAt values 1000 and 2000 decide the order: the later defeat must come before the
        // earlier victory.
        battles.saveBattleRecord(BattleRecord(id = "", cultivatorId = hero.id, challengeType = "pve", battleResult = "victory", createdAt = 1_000))
        battles.saveBattleRecord(BattleRecord(id = "", cultivatorId = hero.id, challengeType = "arena", battleResult = "defeat", createdAt = 2_000))

        assertEquals(listOf("defeat", "victory"), battles.getRecentBattleRecords(hero.id).map { it.battleResult })
        assertEquals(listOf("victory"), battles.getBattleRecordsByType(hero.id, "pve").map { it.battleResult })
        // One victory out of two records gives 0.5.
        assertEquals(0.5, battles.getWinRate(hero.id), 1e-9)

        // Deleting the cultivator is expected to remove its battle records as well, leaving a
        // count of zero.
        cultivators.deleteCultivatorById(hero.id)
        assertEquals(0, battles.getBattleCount(hero.id))
    }

    @Test
    fun seededCatalogueIsQueriedByCategoryAndLearnedTechniquesReadBack() = runBlocking {
        val items = ItemRepository(db.itemDefinitionDao(), db.playerSkillDao(), db.playerTechniqueDao(), db.playerInventoryDao())
        // seedIfNeeded fills the item definitions table, which both getItemsByCategory and the
        // direct DAO lookup below read.
        items.seedIfNeeded()
        val pills = items.getItemsByCategory(ItemCategory.CONSUMABLE, RealmType.LIAN_QI)
        assertTrue(pills.isNotEmpty())
        assertTrue(pills.all { it.category == ItemCategory.CONSUMABLE && it.effects.isNotEmpty() })

        val hero = cultivators.createNewCultivator("A", Cultivator())
        // Any seeded technique will do; first() fails if seeding produced none.
        val def = db.itemDefinitionDao().getByCategory(ItemCategory.TECHNIQUE).first()
        items.learnTechnique(hero.id, def.id)
        // After learning exactly one technique the combined list must hold one model, built from
        // that definition's name and realm.
        val learned = items.getCombinedTechniqueModels(hero).single()
        assertEquals(def.name, learned.name)
        assertEquals(def.realm, learned.requiredRealm)
        items.forgetTechnique(hero.id, def.id)
        // Forgetting deletes the player's technique row, so the lookup by cultivator and item
        // comes back null.
        assertNull(db.playerTechniqueDao().getByCultivatorAndItem(hero.id, def.id))
    }

    @Test
    fun pillRecipesAreDiscoveredUpToTheStageOnceEachAndKept() {
        val stage = SinglePlayerContentCatalog.UnlockStage.QI_EARLY.order
        val recipes = RecipeDiscoveryRepository(app)
        // generateSequence stops at the first null, so this keeps drawing until
        // discoverRandomPillRecipe has nothing left to reveal for the stage.
        val found = generateSequence { recipes.discoverRandomPillRecipe(stage) }.toList()
        val expected = SinglePlayerContentCatalog.pills.filter { it.stage.order <= stage }.map { it.id }
        assertEquals(expected.toSet(), found.toSet())
        assertTrue(found.isNotEmpty())
        // Equal sets and equal sizes together mean each eligible recipe was found exactly once,
        // with no repeats.
        assertEquals(expected.size, found.size)
        // A second repository built on the same application reads the same ids, so discoveries
        // outlive the instance that made them.
        assertEquals(expected.toSet(), RecipeDiscoveryRepository(app).getDiscoveredPillRecipeIds())
    }
}
