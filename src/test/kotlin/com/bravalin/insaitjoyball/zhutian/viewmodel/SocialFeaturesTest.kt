/*
 * Runs the quest, daily task, social, redeem and GM view models against the real Room database,
 * and the social screen through a Compose test rule. Before each test every saved cultivator is
 * deleted and one fresh 测试道友 is saved, and stones() reads the active cultivator's balance. Writes
 * happen on Room's threads, so most checks wait in settle. Some refusals are asserted straight
 * after the call because the tests expect those messages to be set at once. After each test the
 * looper is drained, then the database is closed and the singleton destroyed.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestStatus
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.ui.screen.SocialScreen
import com.bravalin.insaitjoyball.zhutian.ui.screen.SocialViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The quest, task, social, redeem and GM jobs through their view models and the real database. */
@RunWith(RobolectricTestRunner::class)
class SocialFeaturesTest {
    /**
     * Compose rule used by the encounter test to render SocialScreen.
     */
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())
    /**
     * Assigned in freshCultivator before every test; tests reuse its id and copy it to change the
     * stored balance.
     */
    private lateinit var me: Cultivator

    @Before
    fun freshCultivator() = runBlocking {
        // Clearing every row leaves the cultivator saved next as the only one stored.
        repo.getAllCultivators().forEach { repo.deleteCultivator(it) }
        me = Cultivator(name = "测试道友")
        repo.saveCultivator(me)
    }

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Runs the main looper until [done] holds (view model coroutines wait on Room's threads). */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    private fun stones() = runBlocking { repo.getActiveCultivator()!!.spiritStones }

    @Test
    fun acceptedQuestPaysOnceWhenClaimedAfterItsWorkIsDone() {
        val quests = QuestViewModel(app)
        quests.loadQuests()
        settle { quests.quests.value != null }
        quests.acceptQuest("main_1_1")
        // Checked without waiting, so accepting must update the in-memory list at once.
        assertEquals(QuestStatus.IN_PROGRESS, quests.quests.value!!.first { it.id == "main_1_1" }.status)
        // The game reports three retreats; the next visit finds the quest done
        QuestViewModel.reportProgress(app, "cultivation", 3)
        val again = QuestViewModel(app)
        again.loadQuests()
        settle { again.quests.value?.firstOrNull { it.id == "main_1_1" }?.status == QuestStatus.COMPLETED }
        val before = stones()
        again.claimReward("main_1_1")
        settle { again.message.value?.startsWith("已领取奖励") == true }
        // The second claim; the idle below lets any write it might start land before the balance
        // is checked.
        again.claimReward("main_1_1")
        shadowOf(Looper.getMainLooper()).idle()
        // main_1_1 is expected to pay exactly 100 stones, once.
        assertEquals(before + 100, stones())
        assertEquals(QuestStatus.CLAIMED, again.quests.value!!.first { it.id == "main_1_1" }.status)
    }

    @Test
    fun finishedDailyTaskPaysOnceAndTheSecondClaimIsRefused() {
        // Recorded before the view model is built so the first load already sees the cultivate
        // task done.
        OfflineProgress(app).incrementDaily("cultivate_sessions")
        val tasks = TaskViewModel(app)
        tasks.loadDailyTasks()
        settle { tasks.dailyTasks.value!!.isNotEmpty() }
        val task = tasks.dailyTasks.value!!.first { it.id == "daily_cultivate" }
        val before = stones()
        tasks.claimReward(task.id)
        settle { tasks.message.value?.startsWith("领取成功") == true }
        assertEquals(before + task.rewardStones, stones())
        tasks.claimReward(task.id)
        // The repeat claim is refused at once, with no stones moved.
        assertEquals("该奖励已经领取。", tasks.message.value)
        // an unfinished task is refused too
        tasks.claimReward("daily_dungeon")
        assertEquals("任务尚未完成。", tasks.message.value)
        assertEquals(before + task.rewardStones, stones())
    }

    @Test
    fun encounterButtonMeetsAnNpcWhoThenStandsInTheRelationshipsTab() {
        val social = SocialViewModel(app)
        compose.setContent { SocialScreen(rememberNavController(), social) }
        // Waits for the empty relationships text, which shows the screen finished its first load.
        settle { compose.onAllNodes(hasText("尚无相识之人")).fetchSemanticsNodes().isNotEmpty() }
        // the tab row holds the 偶遇 tab and, last, the 偶遇 button
        compose.onAllNodesWithText("偶遇").onLast().performClick()
        // Exactly one NPC after a single click.
        settle { social.npcs.value?.size == 1 }
        val npc = social.npcs.value!!.single()
        settle { compose.onAllNodes(hasText(npc.name)).fetchSemanticsNodes().isNotEmpty() }
        // the NPC is saved: a later visit finds it again
        val again = SocialViewModel(app)
        again.loadSocial()
        // Read without settle: loadSocial is expected to fill npcs at once from what was saved.
        assertEquals(listOf(npc.id), again.npcs.value!!.map { it.id })
    }

    @Test
    fun giftToAnNpcRaisesFavourAndUsesUpTheItem() {
        runBlocking {
            InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
                .addItem(me.id, Item(name = "聚灵丹", type = ItemType.CONSUMABLE, quality = Quality.TRUE))
        }
        val social = SocialViewModel(app)
        social.loadSocial()
        social.triggerEncounter()
        // triggerEncounter is expected to add the NPC at once, so npcs is read straight after it.
        val npc = social.npcs.value!!.first()
        social.loadGiftItems()
        settle { social.giftItems.value?.isNotEmpty() == true }
        social.giftItemToNPC(npc.id, social.giftItems.value!!.first { it.name == "聚灵丹" })
        settle { social.message.value?.startsWith("赠送聚灵丹") == true }
        // Favour rises by 10 and stays within -100..100, e.g. 95 becomes 100, not 105.
        assertEquals((npc.favorability + 10).coerceIn(-100, 100), social.npcs.value!!.first { it.id == npc.id }.favorability)
        social.loadGiftItems()
        // After a reload the gifted pill must be gone from the gift list.
        settle { social.giftItems.value?.none { it.name == "聚灵丹" } == true }
    }

    @Test
    fun tradeWithTooFewStonesChangesNeitherFavourNorTheBag() {
        // 100 stones, half the 200 the trade asks for.
        runBlocking { repo.saveCultivator(me.copy(spiritStones = 100L)) }
        val social = SocialViewModel(app)
        social.loadSocial()
        social.triggerEncounter()
        val npc = social.npcs.value!!.first()
        social.performAction(npc.id, "trade")
        settle { social.message.value == "灵石不足！需要200灵石" }
        assertEquals(npc.favorability, social.npcs.value!!.first { it.id == npc.id }.favorability)
        val bag = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
        // Both bags empty: the refused trade gave nothing.
        assertTrue(runBlocking { bag.getMaterials(me.id) + bag.getConsumables(me.id) }.isEmpty())
        assertEquals(100L, stones())
    }

    @Test
    fun redeemCodePaysOnceAndUnknownOrReusedCodesAreRefused() {
        val redeem = RedeemViewModel(app)
        val before = stones()
        // Lower case with spaces; the same code in upper case below counts as used, so matching
        // trims and ignores case.
        redeem.redeem(" gf01r1s2 ")
        settle { redeem.message.value == "兑换成功！" }
        assertEquals(before + 10_000, stones())
        redeem.redeem("GF01R1S2")
        // Refused at once, before any stones move.
        assertEquals("该兑换码已使用过。", redeem.message.value)
        redeem.redeem("NOSUCHCODE")
        assertEquals("无效兑换码，请检查后重试。", redeem.message.value)
        // Drains the looper so any write from the refused codes would show before the balance is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 10_000, stones())
    }

    @Test
    fun gmEditsSavedThroughSaveCharacterAreReadBackByTheGame() {
        val gm = GMViewModel(app)
        // GMViewModel loads the active character when it is built; wait until its name is in
        // state.
        settle { gm.state.value?.name == "测试道友" }
        gm.updateRealm(RealmType.JIN_DAN)
        gm.updateStage(RealmStage.LATE)
        gm.updateSpiritStones("123456")
        gm.updateCritRate("0.25")
        // Not a number, so the age must stay as it was, as the check against me.age below
        // requires.
        gm.updateAge("not a number")
        gm.saveCharacter()
        settle { gm.message.value == "已保存角色属性" }
        val saved = runBlocking { repo.getActiveCultivator()!! }
        assertEquals(RealmType.JIN_DAN to RealmStage.LATE, saved.realm to saved.realmStage)
        assertEquals(123456L, saved.spiritStones)
        assertEquals(0.25, saved.attributes.critRate, 0.0)
        assertEquals(me.age, saved.age)
        // JIN_DAN must map to the GOLDEN_CORE unlock stage, so the game's unlock checks see the GM
        // edit.
        assertEquals(UnlockStage.GOLDEN_CORE, UnlockRules(app).currentStage(saved))
    }
}
