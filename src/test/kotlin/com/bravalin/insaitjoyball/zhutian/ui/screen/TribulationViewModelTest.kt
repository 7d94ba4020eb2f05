/*
 * Checks the losing path of TribulationViewModel without any UI: a 筑基 character with vitality 1
 * loses the tribulation to 金丹. After the loss, a pill retry that the character cannot pay for
 * leaves the state at FAILURE, the first ad revive restarts the strikes, and a second revive is
 * refused. Giving up then applies the loss's costs to the stored character. settle advances the
 * main looper's clock so the strikes' delays and Room results run.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TribulationViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Held per test instance so close() shuts the same database the view model used.
     */
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Runs the strikes' delays and Room's executor until the state is reached. */
    private fun settle(vm: TribulationViewModel, state: TribulationBattleState) {
        // Up to 300 rounds of 200 ms looper time; if the state is never reached it returns without
        // failing, so callers assert afterwards.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            if (vm.battleState.value == state) return
        }
    }

    @Test
    fun lostTribulationTakesItsCostsAndOneReviveByAdADay() {
        runBlocking {
            // Vitality 1 makes the tribulation fail; 1000 stones, 300 years of lifespan and 2000
            // exp are the values the costs are checked against.
            repo.createNewCultivator("A", Cultivator(
                realm = RealmType.ZHU_JI, spiritStones = 1000, lifespan = 300, attributes = Attributes(vitality = 1),
                cultivationProgress = CultivationProgress(cultivationExp = 2000, expCap = 2880),
            ))
        }
        val vm = TribulationViewModel(app)
        vm.startTribulation(RealmType.JIN_DAN)
        settle(vm, TribulationBattleState.FAILURE)
        assertEquals(TribulationBattleState.FAILURE, vm.battleState.value)

        // 1000 stones do not pay for the pill: no heal, and the strikes stay stopped.
        vm.retryWithPill()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20) }
        assertEquals(TribulationBattleState.FAILURE, vm.battleState.value)
        assertFalse(vm.battleLogs.value!!.any { it.startsWith("服用续命丹") })

        // The first revive of the day is accepted and sends the battle back to STRIKING before it
        // fails again.
        assertTrue(vm.reviveByAd())
        settle(vm, TribulationBattleState.STRIKING)
        settle(vm, TribulationBattleState.FAILURE)
        assertEquals(TribulationBattleState.FAILURE, vm.battleState.value)
        // A second revive on the same day is refused.
        assertFalse(vm.reviveByAd())

        vm.giveUpTribulation()
        // Giving up is awaited with a fixed amount of pumping before the stored character is read.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val after = runBlocking { repo.getActiveCultivator()!! }
        // 20% of the stones, 10 years of lifespan and half the exp.
        assertEquals(800L, after.spiritStones)
        assertEquals(290, after.lifespan)
        assertEquals(1000L, after.cultivationExp)
    }
}
