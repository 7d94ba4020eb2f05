/*
 * Tests the demon tower rules in DemonTowerViewModel without any UI, against the real database and
 * the "demon_tower" shared preferences. Each test first writes floor, cleared-floor or online-time
 * values into the prefs, then builds a new view model, which reads them. The cultivator is created
 * in @Before, so me holds the balances from before each action. Work the view model posts to the
 * main looper only runs when settle or an explicit idle pumps it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The demon tower jobs (a floor won: DemonTowerScreenTest) through DemonTowerViewModel, the "demon_tower" prefs and the real database. */
@RunWith(RobolectricTestRunner::class)
class DemonTowerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())
    /**
     * The same prefs file the view model reads, so values written here are the tower's starting
     * state.
     */
    private val tower = app.getSharedPreferences("demon_tower", Context.MODE_PRIVATE)
    private lateinit var me: Cultivator

    @Before
    fun foundationCultivator() {
        me = runBlocking { repo.createNewCultivator("塔下道友", Cultivator(realm = RealmType.ZHU_JI)) }
    }

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Polls for up to 10 s of real time, each pass moving the main looper on by 100 ms and
     * sleeping 2 ms for Room's threads, then fails with "timed out" if done is still false.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(2)
        }
        assertTrue("timed out", done())
    }

    /**
     * Reads the stored cultivator again each call, so it always shows what has been saved.
     */
    private fun hero() = runBlocking { repo.getActiveCultivator()!! }

    /** Starts the current floor's battle and attacks until it ends. */
    private fun fight(vm: DemonTowerViewModel) {
        // The battle counts as loaded once the player's max HP is above 0; the attack loop has no
        // cap and ends only when battleEnded turns true.
        vm.startBattle()
        settle { (vm.playerMaxHp.value ?: 0) > 0 }
        while (vm.battleEnded.value != true) vm.executePlayerTurn()
    }

    @Test
    fun floorLostLeavesTheFloorAndTheAttempts() {
        // Floor 500 is far beyond a 筑基 cultivator, so this fight is lost.
        tower.edit().putInt("current_floor", 500).putInt("highest_floor", 500).apply()
        val vm = DemonTowerViewModel(app)
        fight(vm)
        assertEquals(false, vm.battleVictory.value)
        assertEquals(500, vm.currentFloor.value)
        // A loss spends none of the 10 daily attempts.
        assertEquals(10, vm.dailyChallenges.value)
        // A loss pays no reward and leaves the stone balance as it was.
        assertEquals(null, vm.lastReward.value)
        assertEquals(me.spiritStones, hero().spiritStones)
        // The floor can be fought again.
        vm.startBattle()
        // The floor restarts at once after a loss.
        assertEquals(true, vm.battleInProgress.value)
    }

    @Test
    fun sweepOfAClearedFloorPaysWithoutAFight() {
        // Floors 1 to 5 are cleared; floor 6 is current but not cleared.
        tower.edit().putInt("current_floor", 6).putInt("highest_floor", 6)
            .putStringSet("cleared_floors", setOf("1", "2", "3", "4", "5")).apply()
        val vm = DemonTowerViewModel(app)
        // Floor 6 is not in cleared_floors, so this sweep pays nothing.
        vm.showSweepConfirm(6)
        vm.confirmSweep()
        assertEquals(null, vm.lastReward.value)
        vm.showSweepConfirm(5)
        vm.confirmSweep()
        // A sweep never starts a battle.
        assertFalse(vm.battleInProgress.value!!)
        // Floor 5 (炼气): (0 * 3 + 5) * 5 stones, (0 * 8 + 10) * 5 exp, one attempt.
        settle { vm.dailyChallenges.value == 9 }
        // 10 − 1 = 9 in the prefs as well as in the view model.
        assertEquals(9, tower.getInt("daily_challenges", 0)) // the spent attempt is saved
        // (0 × 3 + 5) × 5 = 25 stones and (0 × 8 + 10) × 5 = 50 experience.
        assertEquals(me.spiritStones + 25, hero().spiritStones)
        assertEquals(me.cultivationExp + 50, hero().cultivationExp)
        // Sweeping an earlier floor leaves the current floor at 6.
        assertEquals(6, vm.currentFloor.value)
    }

    @Test
    fun idleIncomeAccruesWithTimeAndIsCollectedOnce() {
        // Highest floor 30, last online two hours ago.
        tower.edit().putInt("highest_floor", 30)
            .putLong("last_online_time", System.currentTimeMillis() - 2 * 3_600_000L).apply()
        val vm = DemonTowerViewModel(app)
        vm.showIdleIncome()
        // Floor 30: 60 stones and 150 exp an hour, for two hours.
        assertEquals(120L, vm.idleSpiritStones.value)
        assertEquals(300L, vm.idleCultivationExp.value)
        vm.collectIdleIncome()
        // Waits on the experience write, then checks stones as well.
        settle { hero().cultivationExp == me.cultivationExp + 300 }
        assertEquals(me.spiritStones + 120, hero().spiritStones)
        // A second collect and a new show after the first collect.
        vm.collectIdleIncome()
        vm.showIdleIncome()
        // Pumps the looper, sleeps 50 ms for Room, then pumps again, so any second payout would be
        // saved before the balance is read.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(me.spiritStones + 120, hero().spiritStones)
        // The balance is still only +120, and the new show reports 0 stones.
        assertEquals(0L, vm.idleSpiritStones.value)
    }
}
