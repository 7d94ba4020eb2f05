/*
 * Drives the refine, alchemy and craft hub view models and RecipeDiscoveryRepository against the
 * real database. Each test starts from a cultivator made by hero with a given stone balance and
 * set of materials. Crafting runs off the main thread, and for refine and alchemy over looper
 * time, so settle advances the main looper by a step until the outcome is posted. Checks then read
 * back stored stones and material counts for what was spent, and the inventory for what was made.
 * Refusals are checked straight after the call.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Refining, alchemy, the craft hub and recipe discovery through their view models and the real database. */
@RunWith(RobolectricTestRunner::class)
class CraftingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Opened once per test instance and torn down in close, so the next test starts on a fresh
     * instance.
     */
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

    /** Runs the main looper, advancing its clock by [step], until [done] holds. */
    private fun settle(step: Duration = Duration.ZERO, done: () -> Boolean) {
        // With the default zero step, idleFor only runs tasks already due; a positive step also
        // moves the looper clock forward so delayed work can fire.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    /**
     * Creates the cultivator with the given stones, then adds one MATERIAL item for each name and
     * type pair.
     */
    private fun hero(stones: Long, vararg materials: Pair<String, MaterialType>): Cultivator = runBlocking {
        val me = cultivators.createNewCultivator("A", Cultivator(spiritStones = stones))
        materials.forEach { (name, type) ->
            inventory.addItem(me.id, Item(name = name, type = ItemType.MATERIAL, materialType = type))
        }
        me
    }

    private fun stones() = runBlocking { cultivators.getActiveCultivator()!!.spiritStones }
    /**
     * Sums quantities over every material stack with that name held by the active cultivator, so
     * split stacks still count and an absent name gives 0.
     */
    private fun held(name: String) = runBlocking { inventory.getMaterials(cultivators.getActiveCultivator()!!.id) }
        .filter { it.name == name }.sumOf { it.quantity }

    @Test
    fun refiningWithARecipesMaterialsConsumesThemAndYieldsAnArtifactWithRolledAffixes() {
        val me = hero(1000, "青铜矿" to MaterialType.ORE, "灵露" to MaterialType.TCDB)
        val vm = CraftRefineViewModel(app)
        vm.loadMaterials()
        settle { vm.availableMaterials.value!!.size == 2 }
        // Both materials are selected before any recipe is known, so the first refine can fail
        // only for lack of a recipe.
        vm.availableMaterials.value!!.forEach { vm.selectMaterial(it) }
        // no recipe known yet: refining is refused and nothing is spent
        vm.refine()
        assertEquals("尚未获得任何器方，请先通过探索获取器方", vm.message.value)

        vm.discoverArtifactRecipe("qingtong_jia")
        settle { vm.recipes.value!!.map { it.id } == listOf("qingtong_jia") }
        // Read before refining, so the stone check below compares against the cost quoted for this
        // selection.
        val cost = vm.estimateCost()
        vm.refine()
        settle(Duration.ofMillis(100)) { vm.refineResult.value != null && vm.isRefining.value == false }
        val result = vm.refineResult.value!!
        assertTrue(result.success)
        assertTrue(result.affixNames.isNotEmpty())
        // Both selected materials are used up, and the stones fall by exactly the quoted cost.
        assertEquals(0, held("青铜矿") + held("灵露"))
        assertEquals(1000L - cost, stones())
        val artifact = runBlocking { inventory.getArtifacts(me.id) }.single()
        assertEquals(result.artifactName, artifact.name)
        assertTrue(artifact.effects.isNotEmpty())
    }

    @Test
    fun alchemyWithTooFewMaterialsIsRefused() {
        hero(1000, "灵露" to MaterialType.TCDB)
        val vm = CraftAlchemyViewModel(app)
        vm.discoverPillRecipe("chenlu_dan") // 晨露丹：灵露 + 凝气草
        settle { vm.recipes.value!!.isNotEmpty() && vm.availableMaterials.value!!.isNotEmpty() }
        val recipe = vm.recipes.value!!.single()
        val bag = vm.availableMaterials.value!!
        // Passing the bag lets addRecipeMaterial check what is held. The first pick succeeds; the
        // second finds no 凝气草 and sets the message.
        vm.addRecipeMaterial(recipe.id, "灵露", bag)
        vm.addRecipeMaterial(recipe.id, "凝气草", bag)
        assertEquals("背包中无可用材料：凝气草", vm.message.value)

        vm.craftRecipeWithSelected(recipe)
        assertEquals("请先选入所有所需灵草", vm.message.value)
        // The refusal leaves nothing spent: one 灵露 and all 1000 stones remain.
        assertEquals(false, vm.isRefining.value)
        assertEquals(1, held("灵露"))
        assertEquals(1000L, stones())
    }

    @Test
    fun aPillMadeFromARecipeLandsInTheInventory() {
        val me = hero(1000, "灵露" to MaterialType.TCDB, "凝气草" to MaterialType.HERB)
        val vm = CraftAlchemyViewModel(app)
        vm.discoverPillRecipe("chenlu_dan")
        settle { vm.recipes.value!!.isNotEmpty() && vm.availableMaterials.value!!.size == 2 }
        val recipe = vm.recipes.value!!.single()
        // Each of the recipe's material names is picked from the current bag, filling every slot
        // before crafting.
        recipe.materials.forEach { vm.addRecipeMaterial(recipe.id, it, vm.availableMaterials.value!!) }
        vm.craftRecipeWithSelected(recipe)
        settle(Duration.ofMillis(100)) { vm.alchemyResult.value != null && vm.isRefining.value == false }

        assertTrue(vm.alchemyResult.value!!.success)
        assertEquals(0, held("灵露") + held("凝气草"))
        // The charge depends on the recipe's quality through recipeCost.
        assertEquals(1000L - vm.recipeCost(recipe.quality), stones())
        assertEquals(listOf("晨露丹"), runBlocking { inventory.getConsumables(me.id) }.map { it.name })
    }

    @Test
    fun theCraftHubMakesAnArtifactFromTheChosenMaterials() {
        val me = hero(1000, "青铜矿" to MaterialType.ORE, "赤铁矿" to MaterialType.ORE)
        val vm = CraftViewModel(app)
        vm.loadCraftingState()
        settle { vm.materials.value!!.size == 2 }
        val ore = vm.materials.value!!.first { it.name == "青铜矿" }
        // Only the 青铜矿 id is passed, so the 赤铁矿 must survive the craft.
        vm.craft(CraftType.ARTIFACT, EquipmentSlot.ARMOR, "", setOf(ore.id))
        settle { vm.craftResult.value != null || vm.error.value != null }

        // If an error was posted instead of a result, the test fails here on the non-null
        // assertion.
        val outcome = vm.craftResult.value!!
        assertEquals(ItemType.ARTIFACT, outcome.itemType)
        assertEquals(1000L - outcome.cost, stones())
        assertEquals(0, held("青铜矿"))
        assertEquals(1, held("赤铁矿"))
        val artifact = runBlocking { inventory.getArtifacts(me.id) }.single()
        assertEquals(outcome.itemName, artifact.name)
        assertEquals(EquipmentSlot.ARMOR, artifact.slot)
    }

    @Test
    fun aFirstTimeRecipeIsRecordedAsDiscoveredOnce() {
        // Creates a cultivator with no stones or materials for the discovery calls to run against.
        hero(0)
        val vm = CraftAlchemyViewModel(app)
        vm.discoverPillRecipe("chenlu_dan")
        vm.discoverPillRecipe("chenlu_dan")
        val repo = RecipeDiscoveryRepository(app)
        // Read straight after the two calls without settling; the recipe id appears once.
        assertEquals(setOf("chenlu_dan"), repo.getDiscoveredPillRecipeIds())
        settle { vm.recipes.value!!.isNotEmpty() }
        assertEquals(listOf("chenlu_dan"), vm.recipes.value!!.map { it.id })

        // random discovery hands out each remaining recipe of the stage once, then nothing
        val found = generateSequence { repo.discoverRandomPillRecipe(UnlockStage.QI_EARLY.order) }.toList()
        // Equal sizes mean no recipe was handed out twice.
        assertEquals(found.size, found.toSet().size)
        assertFalse("chenlu_dan" in found)
        assertNull(repo.discoverRandomPillRecipe(UnlockStage.QI_EARLY.order))
    }
}
