/*
 * Drives the enlightenment, skill-deduction, gongfa-comprehension and techniques screens against
 * the real Room database. Each test creates a cultivator with a chosen stone balance and 100
 * insight, composes one screen, taps its buttons and checks the stones, the insight and the
 * inventory in the database. bag maps inventory rows to item definitions, so the tests can check
 * what category an item is. The until helper pumps the main looper, which Room's answers need, and
 * close() lets pending reads end before the database is destroyed.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.viewmodel.EnlightenmentViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.SkillsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Enlightenment, skills and techniques screens: deduce, learn or discard, comprehend, forget. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // every button of the screens on the screen at once
class EnlightenmentScreensTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())
    /**
     * Built over four DAOs; seedIfNeeded, the technique lookups and learnTechnique all go through
     * it.
     */
    private val items = ItemRepository(db.itemDefinitionDao(), db.playerSkillDao(), db.playerTechniqueDao(), db.playerInventoryDao())

    @After
    fun close() {
        // Lets the screens' last Room reads end before the database closes under them.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Room answers on its own threads and resumes on the main looper, which the rule does not run. */
    private fun until(done: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    /**
     * Substring match, so "灵石：500" is found inside a longer label.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun hero() = runBlocking { cultivators.getActiveCultivator()!! }

    /**
     * 100 insight is enough for several deductions at 30 each.
     */
    private fun newHero(stones: Long) = runBlocking {
        cultivators.createNewCultivator("A", Cultivator(spiritStones = stones, cultivationProgress = CultivationProgress(comprehensionInsight = 100)))
    }
    /**
     * Turns the cultivator's inventory rows into item definitions; a row with no definition is
     * dropped.
     */
    private fun bag(id: String) = runBlocking {
        db.playerInventoryDao().getByCultivator(id).mapNotNull { db.itemDefinitionDao().getById(it.itemDefId) }
    }

    @Test
    fun enlightenmentDeductionChargesStonesAndItsPreviewIsDiscardedOrLearntIntoTheBag() {
        val me = newHero(500)
        compose.setContent { EnlightenmentScreen(rememberNavController()) }
        // The screen has loaded the balance.
        until { shown("灵石：500") }
        compose.onNodeWithText("推演：200灵石 + 30感悟").performClick()
        until { shown("学习") }
        // 500 − 200 = 300 stones, and 100 − 30 = 70 insight, before anything is learnt.
        assertEquals(300L, hero().spiritStones)
        assertEquals(70, hero().cultivationProgress.comprehensionInsight)
        // Discarding the preview puts nothing into the bag.
        compose.onNodeWithText("放弃").performClick()
        until { !shown("学习") }
        assertTrue(bag(me.id).isEmpty())

        compose.onNodeWithText("推演：200灵石 + 30感悟").performClick()
        until { shown("学习") }
        compose.onNodeWithText("学习").performClick()
        // After the second deduction the learnt skill is in the bag: 300 − 200 = 100 stones, and
        // exactly one item.
        until { bag(me.id).isNotEmpty() }
        assertEquals(ItemCategory.SKILL, bag(me.id).single().category)
        assertEquals(100L, hero().spiritStones)
    }

    @Test
    fun aSkillDeducedOnTheSkillScreenIsLearntAndThenListed() {
        newHero(500)
        compose.setContent { EnlightenmentSkillScreen(rememberNavController()) }
        until { shown("灵石：500") }
        compose.onNodeWithText("推演神通").performClick()
        until { shown("学习") }
        // With no books chosen, a skill deduction costs 40: 500 − 40 = 460.
        assertEquals(460L, hero().spiritStones)
        compose.onNodeWithText("学习").performClick()
        val skills = SkillsViewModel(app)
        // loadSkills is called again on each poll, because a single load may run before the learnt
        // skill is saved.
        until { skills.loadSkills(); skills.skills.value!!.isNotEmpty() }
        assertEquals(1, skills.skills.value!!.size)
    }

    @Test
    fun theSkillDeductionCostFollowsTheSelectedBooks() {
        val me = newHero(500)
        val books = listOf("剑谱", "刀谱")
        runBlocking {
            // Two SKILL_MANUAL materials go into the bag, to be picked as books.
            books.forEach { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).addItem(me.id, Item(name = it, type = ItemType.MATERIAL, materialType = MaterialType.SKILL_MANUAL)) }
        }
        compose.setContent { EnlightenmentSkillScreen(rememberNavController()) }
        until { shown("灵石：500") }
        // For each book: open the picker, wait for its "×1" count, pick it, and wait for the "name
        // ✕" chip.
        books.forEach { name ->
            compose.onNodeWithText("选择功法典籍").performClick()
            until { shown("×1") }
            compose.onNodeWithText(name).performClick()
            until { shown("$name ✕") }
        }
        // Two books cost 80; removing one brings the cost to 40.
        until { shown("推演消耗：80灵石") }
        compose.onNodeWithText("剑谱 ✕").performClick()
        until { shown("推演消耗：40灵石") }
    }

    @Test
    fun aDeductionWithoutEnoughStonesIsRefusedUntilAnAdCoversTheStones() {
        // 150 stones, less than the 200 a deduction costs.
        newHero(150)
        val vm = EnlightenmentViewModel(app)
        compose.setContent { EnlightenmentScreen(rememberNavController(), vm) }
        until { shown("灵石：150") }
        compose.onNodeWithText("推演：200灵石 + 30感悟").assertIsNotEnabled()
        // Calling the view model directly skips the disabled button; it must still refuse, set no
        // preview and take no stones.
        vm.deduceSkill()
        until { vm.state.value!!.message?.contains("灵石不足") == true }
        assertEquals(null, vm.state.value!!.previewSkill)
        assertEquals(150L, hero().spiritStones)

        // "悟道灵石": a watched ad covers the shortfall, and the deduction opens.
        DaoyouApplication.setPrivacyAgreed(app)
        // Moves the looper on by 2 s so the ad can finish, then waits for the balance to reach
        // exactly 200, the cost of one deduction.
        compose.onNodeWithText("观仙缘·免费悟道一次").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        until { hero().spiritStones == 200L }
        compose.onNodeWithText("推演：200灵石 + 30感悟").assertIsEnabled()
    }

    @Test
    fun comprehendingAGongfaFromASelectedBookAddsItToTheBag() {
        val me = newHero(500)
        // Seeds the item definitions, then takes the first 炼气 technique as the book.
        val book = runBlocking { items.seedIfNeeded(); items.getTechniques(RealmType.LIAN_QI).first() }
        runBlocking { items.addItemToInventory(me.id, book.id, 1) }
        compose.setContent { EnlightenmentGongfaScreen(rememberNavController()) }
        until { shown("灵石：500") }
        compose.onNodeWithText("选择功法典籍").performClick()
        until { shown(book.name) }
        compose.onNodeWithText(book.name).performClick()
        until { shown("${book.name} ✕") }
        compose.onNodeWithText("参悟功法").performClick()
        until { shown("收入背包") }
        // Comprehending costs 50: 500 − 50 = 450.
        assertEquals(450L, hero().spiritStones)
        assertTrue(bag(me.id).isEmpty()) // the book was read up
        compose.onNodeWithText("收入背包").performClick()
        until { bag(me.id).isNotEmpty() }
        // The result goes into the bag as a single technique item.
        assertEquals(ItemCategory.TECHNIQUE, bag(me.id).single().category)
    }

    @Test
    fun forgettingATechniqueOnTheTechniquesScreenRemovesIt() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator()) }
        val tech = runBlocking { items.seedIfNeeded(); items.getTechniques(RealmType.LIAN_QI).first() }
        // The technique is learnt directly, without the bag.
        runBlocking { items.learnTechnique(me.id, tech.id) }
        compose.setContent { TechniquesScreen(rememberNavController()) }
        until { shown(tech.name) }
        // The name can appear in more than one node, so the first is clicked to open the
        // technique.
        compose.onAllNodesWithText(tech.name)[0].performClick()
        compose.onNodeWithText("遗忘功法").performClick()
        // Confirms the forget dialog.
        compose.onNodeWithText("遗忘").performClick()
        until { shown("已遗忘功法") }
        // The technique is gone both from the player's technique rows and from the combined
        // technique models.
        assertTrue(runBlocking { items.getPlayerTechniques(me.id) }.isEmpty())
        assertTrue(runBlocking { items.getCombinedTechniqueModels(hero()) }.none { it.id == tech.id })
    }
}
