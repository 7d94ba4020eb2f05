/*
 * Exercises PKViewModel's arena flow over the real database. Each duel finds an opponent, fights
 * it, and is waited on until both a result and one fewer remaining attempt are visible. The first
 * test checks a win and then a loss: rewards, stored stones, score change, streak and history
 * order. The second uses up the five daily attempts, shows that a sixth start yields nothing, and
 * refills by ad. Every test starts from the single strong cultivator saved by the @Before method.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The arena job through PKViewModel: find an opponent, duel (5 a day), refill by ad. */
@RunWith(RobolectricTestRunner::class)
class ArenaDuelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so each use builds a repository over whatever instance getInstance returns
     * at that moment.
     */
    private val repo get() = CultivatorRepository(AppDatabase.getInstance(app).cultivatorDao())

    @Before
    fun strongCultivator() = runBlocking {
        repo.getAllCultivators().forEach { repo.deleteCultivator(it) }
        repo.saveCultivator(Cultivator(name = "斗法道友", realm = RealmType.ZHU_JI,
            attributes = Attributes(vitality = 600, spirit = 600, wisdom = 100, speed = 300, willpower = 100)))
    }

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(2)
        }
        // Fails the test if the condition still doesn't hold after about ten seconds of wall time.
        assertTrue("timed out", done())
    }

    private fun stones() = runBlocking { repo.getActiveCultivator()!!.spiritStones }

    /**
     * Waiting for both a non-null result and an attempt count one lower than before means the duel
     * is fully recorded. clearResult runs first so the previous duel's result cannot satisfy the
     * check.
     */
    private fun duel(vm: PKViewModel, realm: RealmType): PKViewModel.PKResult {
        val left = vm.remainingAttempts.value!!
        vm.clearResult()
        vm.findOpponent(realm, 1000)
        vm.startPK(1000)
        settle { vm.pkResult.value != null && vm.remainingAttempts.value == left - 1 }
        return vm.pkResult.value!!
    }

    @Test
    fun aWonDuelRaisesTheStreakAndPaysByRealmAndALostOneResetsIt() {
        val vm = PKViewModel(app)
        var before = stones()
        val won = duel(vm, RealmType.LIAN_QI)
        assertTrue(won.win)
        assertEquals(1, won.streakAfter)
        // 120 for a 炼气 opponent, x1.1 for the first win of the streak
        assertEquals(mapOf("spiritStones" to 132L, "cultivationExp" to 264L, "prestige" to 15L), won.rewards)
        // The stored total may lag the posted result, so this waits until it reaches before + 132.
        settle { stones() == before + 132 }
        // Score by LocalArenaSystem.calculateScoreChange, from 1000: a win at streak 0 over a stronger opponent 18, else 12
        val gain = if (vm.currentOpponent.value!!.power > 1000) 18 else 12
        assertEquals(1000 + gain, vm.arenaRecord.value!!.score)

        before = stones()
        // A DU_JIE opponent is expected to beat this ZHU_JI cultivator, paying the fixed 30 stones
        // and 150 exp asserted below.
        val lost = duel(vm, RealmType.DU_JIE)
        assertFalse(lost.win)
        assertEquals(0, vm.winStreak.value)
        assertEquals(mapOf("spiritStones" to 30L, "cultivationExp" to 150L), lost.rewards)
        settle { stones() == before + 30 }
        // a loss to an opponent of at least half the player's power: -8; the last result first
        assertEquals(1000 + gain - 8, vm.arenaRecord.value!!.score)
        assertEquals(listOf(false, true), vm.arenaHistory.value!!.map { it.victory })
    }

    @Test
    fun theSixthDuelOfADayIsRefusedUntilAnAdRefill() {
        val vm = PKViewModel(app)
        // Five duels use up the day; duel already checks that each one costs an attempt.
        repeat(5) { duel(vm, RealmType.LIAN_QI) }
        assertEquals(0, vm.remainingAttempts.value)
        vm.clearResult()
        vm.findOpponent(RealmType.LIAN_QI, 1000)
        vm.startPK(1000)
        // Half a second of looper time with no result shows that the sixth start was refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(vm.pkResult.value)

        // The ad refill returns true and grants 2 attempts; the following duel then checks that
        // one of them is spent.
        assertTrue(vm.refillPKByAd())
        assertEquals(2, vm.remainingAttempts.value)
        duel(vm, RealmType.LIAN_QI)
    }
}
