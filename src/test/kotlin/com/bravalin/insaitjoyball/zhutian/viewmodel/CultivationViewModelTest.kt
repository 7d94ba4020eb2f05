/*
 * Loads a cultivator into CultivationViewModel and checks retreat, cancellation and breakthrough
 * against what is written back to the database. load stores the hero and waits for the view model
 * to finish loading. stored rereads the active cultivator, so each assertion checks persisted
 * state and not only the view model's LiveData. The breakthrough tests use ready, which fills the
 * exp bar to its cap.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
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

/** The cultivation screen's view model over the real database, as the screen drives it. */
@RunWith(RobolectricTestRunner::class)
class CultivationViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Lets Room's executor and the main looper run until the view model is idle again. */
    private fun settle(vm: CultivationViewModel) {
        // Returns as soon as isCultivating reads false, or after 200 rounds of 100 ms looper time
        // plus a 20 ms pause. It does not fail when that limit is reached.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            if (vm.isCultivating.value == false) return
        }
    }

    private fun load(hero: Cultivator): CultivationViewModel {
        runBlocking { repo.createNewCultivator("A", hero) }
        // Loading is settled before returning, so each test starts from a view model showing the
        // stored hero.
        return CultivationViewModel(app).also { it.loadActiveCultivator(); settle(it) }
    }

    private fun stored() = runBlocking { repo.getActiveCultivator()!! }

    @Test
    fun retreatCostsItsStonesAndAddsItsExpWhenItEnds() {
        val vm = load(Cultivator(realm = RealmType.ZHU_JI, spiritStones = 1000))
        vm.startRetreat(2)
        // One game year is one real minute; a ZHU_JI retreat costs 100 stones.
        assertEquals(900L, stored().spiritStones)
        assertEquals(true, vm.isInRetreat.value)
        // There is no result yet; one is expected only once the retreat ends.
        assertNull(vm.cultivationResult.value)

        shadowOf(Looper.getMainLooper()).idle()
        // The cooldown ad cuts 30 minutes off the two-minute retreat, which then ends and is settled.
        assertTrue(vm.reduceRetreatCDByAd())
        // Idling with pauses lets the settlement's database writes and the posted result complete.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val result = vm.cultivationResult.value!!
        assertTrue(result.summary.expGained > 0)
        // The stored exp matching the reported gain relies on the hero starting from zero exp.
        assertEquals(result.summary.expGained, stored().cultivationExp)
        assertEquals(false, vm.isInRetreat.value)
        // Settlement clears the stored start time.
        assertEquals(0L, stored().cultivationProgress.retreatStartTime)
    }

    @Test
    fun cancelledRetreatEndsWithoutExp() {
        val vm = load(Cultivator(realm = RealmType.ZHU_JI, spiritStones = 1000))
        vm.startRetreat(2)
        vm.cancelRetreat()
        settle(vm)
        assertEquals(false, vm.isInRetreat.value)
        assertNull(vm.cultivationResult.value)
        // No exp and a cleared end time show the retreat was dropped rather than settled.
        assertEquals(0L, stored().cultivationExp)
        assertEquals(0L, stored().cultivationProgress.retreatEndtime)
    }

    private fun ready(realm: RealmType, stage: RealmStage, stones: Long) = Cultivator(
        realm = realm, realmStage = stage, spiritStones = stones,
        cultivationProgress = CultivationProgress(cultivationExp = 1000, expCap = 1000, comprehensionInsight = 60),
    )

    @Test
    fun breakthroughRaisesTheStage() {
        // The chance is at most 95%, so a failed roll is tried again from the same state.
        var stage = RealmStage.EARLY
        // Each try loads a fresh hero. At the 95% cap, all five tries fail with probability
        // 0.05^5, about 3 in 10 million.
        for (attempt in 1..5) {
            val vm = load(ready(RealmType.LIAN_QI, RealmStage.EARLY, 100))
            vm.attemptBreakthrough()
            settle(vm)
            if (vm.breakthroughResult.value!!.summary.success) {
                stage = stored().realmStage
                break
            }
        }
        assertEquals(RealmStage.MIDDLE, stage)
    }

    @Test
    fun realmBreakthroughWithoutEnoughStonesIsRefused() {
        val vm = load(ready(RealmType.LIAN_QI, RealmStage.PERFECTION, 100))
        vm.attemptBreakthrough()
        settle(vm)
        // Refused before any roll: there is no result, and the realm and stones are untouched.
        assertEquals("突破至筑基需要500灵石，当前灵石不足", vm.error.value)
        assertNull(vm.breakthroughResult.value)
        assertEquals(RealmType.LIAN_QI, stored().realm)
        assertEquals(100L, stored().spiritStones)
    }

    @Test
    fun realmBreakthroughWithoutThePillKeepsTheStones() {
        val vm = load(ready(RealmType.ZHU_JI, RealmStage.PERFECTION, 5_000))
        vm.attemptBreakthrough()
        settle(vm)
        // There are enough stones but no pill, so the pill check refuses the breakthrough and all
        // 5000 stones stay.
        assertEquals("突破至金丹需要筑基丹，请通过讨伐对应阶段妖王获取", vm.error.value)
        assertEquals(RealmType.ZHU_JI, stored().realm)
        assertEquals(5_000L, stored().spiritStones)
    }
}
