package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.BattleRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The battle, battle history and training room jobs through their view models and the real database. */
@RunWith(RobolectricTestRunner::class)
class BattleScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())
    private lateinit var me: Cultivator

    @Before
    fun freshCultivator() = runBlocking {
        repo.getAllCultivators().forEach { repo.deleteCultivator(it) }
        me = Cultivator(name = "测试道友", realm = RealmType.DA_CHENG)
        repo.saveCultivator(me)
    }

    /** Runs the main looper until [done] holds (view model coroutines wait on Room's threads). */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(2)
        }
        assertTrue("timed out", done())
    }

    private fun stones() = runBlocking { repo.getActiveCultivator()!!.spiritStones }

    @Test
    fun historyListsRecordedBattlesByTabAndShowsTheirDetail() {
        val saved = runBlocking {
            BattleRepository(db.battleRecordDao()).saveBattleRecord(BattleRecord(
                id = "", cultivatorId = me.id, challengeType = "pve",
                opponentCultivatorId = "enemy_lq_spirit_wolf", battleResult = "victory", battleReport = "胜利"))
        }
        val history = BattleHistoryViewModel(app)
        history.loadBattleHistory()
        settle { history.battleHistory.value!!.isNotEmpty() }
        val item = history.battleHistory.value!!.single()
        assertEquals(saved.id, item.id)
        assertEquals("win", item.result)
        assertEquals("灵狼", item.enemyName)
        history.loadBattleHistory(BattleHistoryTab.CHALLENGED)
        settle { history.isLoading.value == false && history.currentTab.value == BattleHistoryTab.CHALLENGED }
        settle { history.battleHistory.value!!.isEmpty() }
        history.loadBattleHistory(BattleHistoryTab.MY_CHALLENGE)
        settle { history.battleHistory.value!!.isNotEmpty() }
        history.loadBattleDetail(saved.id)
        assertEquals(saved.id, history.battleDetail.value!!.id)
    }

    @Test
    fun trainingRewardIsPaidOnceWhenTheDamageTargetIsMet() {
        val training = TrainingRoomViewModel(app)
        training.startTraining()
        var rounds = 0
        while (training.targetMet.value != true && rounds < 2000) {
            settle { training.waitingForPlayer.value == true }
            val skill = training.availableSkills.value!!.first { it.canUse }
            training.playerChooseSkill(skill.id)
            rounds++
        }
        settle { training.targetMet.value == true }
        val before = stones()
        training.claimReward()
        settle { training.rewardClaimed.value == true }
        training.claimReward()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + TrainingRoomViewModel.REWARD_SPIRIT_STONES, stones())
        training.stopTraining()
        assertEquals(false, training.isRunning.value)
    }
}
