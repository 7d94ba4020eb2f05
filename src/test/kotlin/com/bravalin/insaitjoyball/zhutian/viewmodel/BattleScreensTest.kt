/*
 * Runs the battle, battle history and training room view models against the real database. Each
 * step goes through settle until the view model either hands control back to the player or ends
 * the fight. startBattle rewrites the stored cultivator so the player acts first, and turn
 * measures the HP lost and the log lines written by one action. The tests cover a full battle's
 * saved record and rewards, defend against each enemy skill, a failed flee, capture withheld from
 * an arena opponent, history tabs with detail, and a training reward paid once.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.BattleRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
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
    /**
     * These are getters, so db and repo follow the current AppDatabase instance rather than one
     * captured when the test object was built.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())
    /**
     * Set by freshCultivator before each test. startBattle and the capture test change its
     * attributes and realm, then save it again.
     */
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

    /**
     * Reads the battle records stored for me. Tests use it to check that a fought battle saves
     * exactly one record and a flee saves none.
     */
    private fun battleRecords() = runBlocking { BattleRepository(db.battleRecordDao()).getBattleRecordsByCultivator(me.id) }

    /** Starts a battle against [realm] and waits for the player's first turn. */
    private fun startBattle(realm: RealmType = RealmType.LIAN_QI): BattleViewModel {
        // Faster than a 炼气 enemy (speed 20), so the player acts first in each round; a 炼气 player,
        // as the realm gap allows.
        me.attributes = Attributes(vitality = 40, speed = 40, willpower = 60)
        me.realm = RealmType.LIAN_QI
        runBlocking { repo.saveCultivator(me) }
        val vm = BattleViewModel(app)
        vm.startBattle(realm)
        // The error branch lets a refused start end the wait at once, so the assertion below
        // reports the error instead of timing out.
        settle { vm.waitingForPlayer.value == true || vm.error.value != null }
        assertEquals(null, vm.error.value)
        return vm
    }

    /** Takes one player action and returns the HP lost and the log lines written until the next turn. */
    private fun turn(vm: BattleViewModel, action: () -> Unit): Pair<Int, List<String>> {
        val hp = vm.playerHp.value!!
        val logs = vm.battleLogs.value!!.size
        action()
        // Stops at the player's next turn or at the end of the battle, whichever comes first. The
        // returned logs are only the lines appended after the count taken before the action.
        settle { vm.waitingForPlayer.value == true || vm.isBattling.value == false }
        return (hp - vm.playerHp.value!!) to vm.battleLogs.value!!.drop(logs)
    }

    @Test
    fun battleFoughtToItsEndSavesOneRecordAndAppliesItsOutcome() {
        // The realm gap is checked against the loaded character: 大乘 does not fight 炼气.
        val refused = BattleViewModel(app)
        refused.startBattle(RealmType.LIAN_QI)
        settle { refused.error.value != null }
        assertEquals("对手境界过低，无需挑战", refused.error.value)

        val vm = startBattle()
        val before = runBlocking { repo.getActiveCultivator()!! }
        // Plays the first usable skill every turn until the battle ends. The outcome is random, so
        // the checks below cover both the win and the loss branch.
        while (vm.isBattling.value == true) turn(vm) { vm.playerChooseSkill(vm.availableSkills.value!!.first { it.canUse }.id) }
        settle { vm.battleResult.value != null }
        // single fails unless exactly one record was saved for the whole battle.
        val record = battleRecords().single()
        assertEquals(me.id, record.cultivatorId)
        val after = runBlocking { repo.getActiveCultivator()!! }
        val bag = runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).getMaterials(me.id) }
        // 炼气 is order 0: a win pays (0 + 1) * 12 stones, 18 exp and the enemy's core; a loss 4 exp.
        if (vm.victory.value == true) {
            assertEquals("victory", record.battleResult)
            assertEquals(before.spiritStones + 12, after.spiritStones)
            assertEquals(before.cultivationExp + 18, after.cultivationExp)
            assertEquals(1, bag.single { it.name.endsWith("内丹") }.quantity)
        } else {
            assertEquals(false, vm.victory.value)
            assertEquals("defeat", record.battleResult)
            assertEquals(before.spiritStones, after.spiritStones)
            assertEquals(before.cultivationExp + 4, after.cultivationExp)
            assertTrue(bag.isEmpty())
        }
    }

    @Test
    fun defendHalvesTheEnemysBlowThatRound() {
        val vm = startBattle()
        val enemy = vm.enemyName.value!!
        // Damage by enemy skill, for plain turns and for defended turns.
        val plain = mutableMapOf<String, MutableList<Int>>()
        val defended = mutableMapOf<String, MutableList<Int>>()
        var defend = false
        // Alternates attacking and defending each time the enemy acts. It stops once some skill
        // has both a defended sample and a positive plain one, or when the battle ends.
        while (vm.isBattling.value == true && defended.keys.none { plain[it].orEmpty().any { d -> d > 0 } }) {
            val (lost, logs) = turn(vm) { if (defend) vm.playerDefend() else vm.playerChooseSkill("basic_attack") }
            // Rounds where the enemy wrote no skill line are skipped without flipping defend, so
            // the next turn repeats the same stance.
            val skill = logs.lastOrNull { it.startsWith("${enemy}使用") } ?: continue
            (if (defend) defended else plain).getOrPut(skill) { mutableListOf() }.add(lost)
            defend = !defend
        }
        val skill = defended.keys.first { plain[it].orEmpty().any { d -> d > 0 } }
        // A crit is at most 1.8x, so a defended blow stays under the plain one.
        assertTrue("$skill: defended ${defended[skill]} vs ${plain[skill]}",
            defended[skill]!!.max() < plain[skill]!!.filter { it > 0 }.min())
    }

    @Test
    fun failedFleeGivesTheEnemyItsTurn() {
        // A flee may succeed by chance, so up to 60 fresh battles are tried until one flee fails.
        repeat(60) {
            val vm = startBattle()
            val (_, logs) = turn(vm) { vm.playerFlee() }
            if (vm.isBattling.value == true) {
                val failed = logs.indexOfFirst { it.endsWith("逃跑失败！") }
                assertTrue(logs.toString(), failed >= 0)
                // The enemy's skill line must come after the failure line, showing the enemy acted
                // in that same turn.
                assertTrue(logs.toString(), logs.drop(failed).any { it.startsWith("${vm.enemyName.value}使用") })
                // No record is saved while this battle goes on. The successful flees of earlier
                // rounds saved none either, since their records would still be in the table.
                assertTrue(battleRecords().isEmpty())
                return
            }
            // A successful flee ends the battle with victory left null, counting as neither a win
            // nor a loss.
            assertEquals(null, vm.victory.value)
        }
        throw AssertionError("every flee succeeded")
    }

    @Test
    fun anArenaCultivatorBelowThePercentThatAllowsCaptureIsStillNotOfferedForCapture() {
        // These attributes are set high so the player can outlast the arena opponent while wearing
        // it down.
        me.attributes = Attributes(vitality = 300, spirit = 100, speed = 200, willpower = 60)
        me.realm = RealmType.LIAN_QI
        runBlocking { repo.saveCultivator(me) }
        val pk = PKViewModel(app)
        pk.findOpponent(RealmType.LIAN_QI, 1000)
        // PKViewModel starts the arena battle and BattleViewModel picks it up through
        // tryStartArenaBattle; both calls must report true.
        assertTrue(pk.startArenaBattle(1000))
        val vm = BattleViewModel(app)
        assertTrue(vm.tryStartArenaBattle())
        settle { vm.waitingForPlayer.value == true }
        // Its id (lq_00x) passes SpiritBeastEngine's id check; the opponent's type CULTIVATOR decides.
        while (vm.isBattling.value == true && vm.enemyHp.value!! * 10 >= vm.enemyMaxHp.value!! * 3) {
            turn(vm) { vm.playerChooseSkill("basic_attack") }
        }
        assertTrue(vm.enemyHp.value!! > 0 && vm.isBattling.value == true)
        assertEquals(false, vm.canCapture.value)
        vm.attemptCapture()
        // A capture attempt on an opponent that is not offered for capture leaves no result at
        // all.
        assertEquals(null, vm.captureResult.value)
    }

    @Test
    fun historyListsRecordedBattlesByTabAndShowsTheirDetail() {
        val saved = runBlocking {
            // An empty id is passed in; the returned record carries the id that the later checks
            // compare against.
            BattleRepository(db.battleRecordDao()).saveBattleRecord(BattleRecord(
                id = "", cultivatorId = me.id, challengeType = "pve",
                opponentCultivatorId = "enemy_lq_spirit_wolf", battleResult = "victory", battleReport = "胜利"))
        }
        val history = BattleHistoryViewModel(app)
        history.loadBattleHistory()
        settle { history.battleHistory.value!!.isNotEmpty() }
        val item = history.battleHistory.value!!.single()
        assertEquals(saved.id, item.id)
        // The stored victory is listed as win, and the opponent id is shown as the enemy's name.
        assertEquals("win", item.result)
        assertEquals("灵狼", item.enemyName)
        history.loadBattleHistory(BattleHistoryTab.CHALLENGED)
        // Waiting for loading to finish on the new tab stops an empty list seen mid-load from
        // ending the next wait early.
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
        // The loop is capped at 2000 rounds, so a target that is never met ends the loop and the
        // settle below then fails.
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
        // A second claim, followed by idling and a pause, gives any duplicate payout time to land
        // before the balance is checked.
        training.claimReward()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + TrainingRoomViewModel.REWARD_SPIRIT_STONES, stones())
        training.stopTraining()
        assertEquals(false, training.isRunning.value)
    }
}
