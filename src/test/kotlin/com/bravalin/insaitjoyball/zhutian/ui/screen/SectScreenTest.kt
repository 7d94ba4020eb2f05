/*
 * Robolectric tests of sect features through SectViewModel and SectScreen, backed by the real Room
 * database and the GameEngine.PREFS_NAME preferences. Those preferences hold the sect's name, its
 * contribution balance and each dispatch's start time. Characters are created with 100,000 spirit
 * stones, and `master` also adds the creation token and founds a sect before returning its view
 * model. Some tests click through the screen and others call the view model directly. Every test
 * waits with `settle` for asynchronous work to land.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.GameEngine
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.viewmodel.SectViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sect jobs: create, contribute, shop, recruit, dispatch, sect battle. */
@RunWith(RobolectricTestRunner::class)
class SectScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())
    /**
     * A getter, so every read sees the current state of the sect preferences.
     */
    private val sectPrefs get() = app.getSharedPreferences(GameEngine.PREFS_NAME, Context.MODE_PRIVATE)

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Busy-waits for up to 10 s. Each round idles the main looper for 500 ms and sleeps 5 ms, so
     * Room's threads can post their results.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(5)
        }
        // Checks `done` once more, so a timeout fails here with "timed out".
        assertTrue("timed out", done())
    }

    private fun hero(realm: RealmType, stage: RealmStage): Cultivator = runBlocking {
        // 100,000 stones are enough for every cost here, which the tests then check by
        // subtraction.
        repo.createNewCultivator("宗门道友", Cultivator(realm = realm, realmStage = stage, spiritStones = 100_000L))
    }

    /** A golden-core master with the creation token founds a sect through the view model. */
    private fun master(): SectViewModel {
        val me = hero(RealmType.JIN_DAN, RealmStage.LATE)
        // The creation token is added to the bag before createSect is called.
        runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).addItem(me.id, Item(name = "宗门创建令", type = ItemType.MATERIAL)) }
        val vm = SectViewModel(app)
        vm.createSect("青云宗")
        settle { vm.hasSect.value == true }
        return vm
    }

    @Test
    fun sectIsCreatedOnlyWithAName() {
        val me = hero(RealmType.JIN_DAN, RealmStage.LATE)
        runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).addItem(me.id, Item(name = "宗门创建令", type = ItemType.MATERIAL)) }
        val vm = SectViewModel(app)
        compose.setContent { SectScreen(rememberNavController(), vm) }
        val create = hasText("创建宗门") and hasClickAction()
        settle { compose.onAllNodes(create).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(create).performClick()
        // With the name field empty, creation is refused with this message and no sect is made.
        settle { vm.message.value == "宗门名称不能为空。" }
        // the text field's cursor blinks for ever: typing waits for idle only with the clock held
        compose.mainClock.autoAdvance = false
        compose.onNode(hasSetTextAction()).performTextInput("青云宗")
        // Restored right after typing, so the later click and settle run with the clock advancing
        // again.
        compose.mainClock.autoAdvance = true
        compose.onNode(create).performClick()
        settle { vm.hasSect.value == true }
        assertEquals("青云宗", sectPrefs.getString("name", null))
        // 100,000 − 50,000 = 50,000 left after founding.
        assertEquals(50_000L, runBlocking { repo.getActiveCultivator()!!.spiritStones })
        // a new visit finds the sect again
        val again = SectViewModel(app)
        // A new view model loads the saved sect from preferences.
        again.loadSectInfo()
        assertEquals("青云宗", again.sectInfo.value!!.name)
    }

    @Test
    fun contributionFromTheScreenCountsTowardsTheWeeklyUnlockStage() {
        hero(RealmType.ZHU_JI, RealmStage.EARLY)
        val vm = SectViewModel(app)
        compose.setContent { SectScreen(rememberNavController(), vm) }
        // Waits for the join button of this sect to appear.
        settle { compose.onAllNodesWithText("加入归藏剑阁").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("加入归藏剑阁").performClick()
        settle { compose.onAllNodesWithText("贡献500灵石").fetchSemanticsNodes().isNotEmpty() }
        // Before any contribution, the stage is FOUNDATION_EARLY.
        assertEquals(UnlockStage.FOUNDATION_EARLY, UnlockRules(app).currentStage(runBlocking { repo.getActiveCultivator() }))
        repeat(2) {
            // The message is cleared first, so `settle` sees this click's message and not the
            // previous one.
            vm.clearMessage()
            compose.onNodeWithText("贡献500灵石").performClick()
            settle { vm.message.value?.startsWith("大额贡献成功") == true }
        }
        val me = runBlocking { repo.getActiveCultivator()!! }
        // 100,000 − 2 × 500 = 99,000.
        assertEquals(99_000L, me.spiritStones)
        // Contribution starts at 300 here, and each 500-stone gift adds 550: 300 + 550 + 550 =
        // 1,400.
        assertEquals(300L + 550 + 550, sectPrefs.getLong("contribution", 0))
        // The two gifts move the unlock stage to FOUNDATION_MIDDLE.
        assertEquals(UnlockStage.FOUNDATION_MIDDLE, UnlockRules(app).currentStage(me))
        // a third big gift on the same day is refused
        compose.onNodeWithText("贡献500灵石").performClick()
        settle { vm.message.value == "今日大额贡献次数已用完（2次/日）。" }
    }

    @Test
    fun shopPurchaseCostsItsPriceInContribution() {
        val me = hero(RealmType.ZHU_JI, RealmStage.EARLY)
        val vm = SectViewModel(app)
        // Joined through the view model; the shop list fills in asynchronously.
        vm.joinSect("medicine")
        settle { vm.shopItems.value?.isNotEmpty() == true }
        // A snapshot of s1 before buying, used for its price, stock and name.
        val pill = vm.shopItems.value!!.first { it.id == "s1" }
        vm.buyShopItem("s1")
        settle { vm.message.value?.startsWith("兑换成功") == true }
        // Contribution starts at 300 here, so the price is taken from that.
        assertEquals(300L - pill.price, sectPrefs.getLong("contribution", 0))
        // The view model's list shows one less in stock.
        assertEquals(pill.stock - 1, vm.shopItems.value!!.first { it.id == "s1" }.stock)
        // The bought item is in the bag, found by name.
        assertTrue(runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).hasItemByName(me.id, pill.name) })
    }

    @Test
    fun recruitedDiscipleIsSavedAndLoadedAgain() {
        val vm = master()
        vm.recruitDisciple()
        // Waits until exactly one disciple is listed.
        settle { vm.disciples.value?.size == 1 }
        val recruit = vm.disciples.value!!.single()
        val again = SectViewModel(app)
        again.loadSectInfo()
        // A new view model loads the same disciple id from storage.
        assertEquals(listOf(recruit.id), again.disciples.value!!.map { it.id })
        // After one recruit, the members list has 2 entries.
        assertEquals(2, again.members.value!!.size)
    }

    @Test
    fun gardenYieldsWhatItsCardSays() {
        val vm = master()
        compose.setContent { SectScreen(rememberNavController(), vm) }
        settle { compose.onAllNodesWithText("建筑").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("建筑").performClick()
        // Waits for the upgrade button, then scrolls to it and clicks.
        settle { compose.onAllNodesWithText("升级药园（200）").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("升级药园（200）").performScrollTo().performClick()
        // After the upgrade, the card states what the garden yields each day.
        settle { compose.onAllNodesWithText("每日产出：百岁芝 ×2，灵石+60").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("收取药园").performScrollTo().performClick()
        // Collecting gives exactly what the card showed.
        settle { vm.message.value == "药园产出：百岁芝 x2，灵石 +60。" }
    }

    @Test
    fun finishedDispatchPaysOnce() {
        val vm = master()
        vm.recruitDisciple()
        settle { vm.disciples.value?.size == 1 }
        vm.dispatchMission(vm.disciples.value!!.single().id, "mission_001")
        // The mission has just started, so nothing is complete and claiming is refused.
        assertTrue(vm.checkDispatchCompletion().isEmpty())
        vm.claimDispatchReward("mission_001")
        assertEquals("任务尚未完成。", vm.message.value)
        // half an hour passes
        sectPrefs.edit().putLong("dispatch_start_mission_001", System.currentTimeMillis() - 31 * 60_000L).apply()
        // Exactly one dispatch now counts as finished.
        val done = vm.checkDispatchCompletion().single()
        val before = sectPrefs.getLong("contribution", 0)
        vm.claimDispatchReward("mission_001")
        // The claim adds the mission's "contribution" reward.
        assertEquals(before + done.rewards.getValue("contribution"), sectPrefs.getLong("contribution", 0))
        // A second claim finds no record and leaves the balance unchanged.
        vm.claimDispatchReward("mission_001")
        assertEquals("无此派遣记录。", vm.message.value)
        assertEquals(before + done.rewards.getValue("contribution"), sectPrefs.getLong("contribution", 0))
    }

    @Test
    fun sectBattleRunsToItsEnd() {
        val vm = master()
        vm.recruitDisciple()
        settle { vm.disciples.value?.size == 1 }
        vm.startSectBattle("raid_1")
        settle { vm.isInBattle.value == true }
        // Each round waits for the player's turn or a result. It then uses the first skill that
        // can be used, and defends if there is none.
        while (vm.battleResult.value == null) {
            settle { vm.sectBattleWaitingForPlayer.value == true || vm.battleResult.value != null }
            if (vm.battleResult.value != null) break
            val skill = vm.sectBattleAvailableSkills.value!!.firstOrNull { it.canUse }
            if (skill != null) vm.sectBattleChooseSkill(skill.id) else vm.sectBattleDefend()
        }
        val result = vm.battleResult.value
        assertNotNull(result)
        assertFalse(vm.isInBattle.value!!)
        // The finished battle reports between 1 and 31 turns, and isInBattle is back to false.
        assertTrue(result!!.turns in 1..31)
    }
}
