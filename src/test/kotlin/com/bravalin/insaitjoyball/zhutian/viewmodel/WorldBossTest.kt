/*
 * Fights the day's world boss through WorldBossViewModel against the real database and checks the
 * damage record, the rewards, the daily attempts and the ad refill. Per-day state lives in the
 * offline_world_boss SharedPreferences under keys built from today's date. Each test deletes all
 * cultivators, saves one with chosen attributes and loads the bosses. fight then picks the first
 * usable skill whenever the view model waits for the player, until the battle ends. settle
 * advances the looper clock 200 ms per pass so timed battle steps run.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The world boss job: fight the day's boss to its end, claim the rewards, daily attempts and the ad refill. */
@RunWith(RobolectricTestRunner::class)
class WorldBossTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())
    private val prefs get() = app.getSharedPreferences("offline_world_boss", Context.MODE_PRIVATE)
    /**
     * Same yyyyMMdd form as the damage keys the view model writes; computed once when the test
     * instance is built.
     */
    private val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    private lateinit var me: Cultivator

    @Before
    fun noCultivator() = runBlocking { repo.getAllCultivators().forEach { repo.deleteCultivator(it) } }

    private fun cultivator(attributes: Attributes) = runBlocking {
        me = Cultivator(name = "测试道友", attributes = attributes)
        repo.saveCultivator(me)
    }

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(2)
        }
        assertTrue("timed out", done())
    }

    private fun stones() = runBlocking { repo.getActiveCultivator()!!.spiritStones }

    /** Picks skills until the fight ends. */
    private fun fight(vm: WorldBossViewModel, bossId: String) {
        vm.attackBoss(bossId)
        settle { vm.battleState.value!!.inBattle }
        var turns = 0
        // Capped at 300 turns so a fight that never ends cannot loop forever; the assertion below
        // then fails.
        while (!vm.battleState.value!!.battleEnded && turns < 300) {
            // Each turn waits until the view model asks for a skill or the fight ends during the
            // boss's turn.
            settle { vm.battleState.value!!.waitingForPlayer || vm.battleState.value!!.battleEnded }
            if (vm.battleState.value!!.battleEnded) break
            // Takes the first skill marked canUse; first throws if none is.
            vm.playerChooseBossSkill(vm.battleState.value!!.availableSkills.first { it.canUse }.id)
            turns++
        }
        assertTrue(vm.battleState.value!!.battleEnded)
    }

    @Test
    fun bossFightRunToItsEndRecordsTheDamageAndItsRewardsAreClaimedOnce() {
        // Stats chosen so the player wins this fight.
        cultivator(Attributes(vitality = 600, spirit = 600, wisdom = 100, speed = 300, willpower = 100))
        val vm = WorldBossViewModel(app)
        vm.loadBosses()
        settle { vm.bosses.value!!.isNotEmpty() }
        val boss = vm.bosses.value!!.single()
        fight(vm, boss.id)
        assertTrue(vm.battleState.value!!.playerWon)
        // A win records damage equal to the boss's full max HP under today's key.
        assertEquals(boss.maxHp, prefs.getLong("damage_$today", 0))
        // One fight uses one of the day's attempts.
        assertEquals(vm.dailyLimit() - 1, vm.attemptsLeft())
        settle { vm.bosses.value!!.single().isDefeated }

        val before = stones()
        vm.claimRewards(boss.id)
        settle { vm.bosses.value!!.single().isClaimed }
        val afterFirst = stones()
        assertTrue(afterFirst > before)
        // the boss is where breakthrough pills come from
        assertTrue(runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).hasItemByName(me.id, "筑基丹") })
        // The second claim is refused at once; after idling, the balance is unchanged.
        vm.claimRewards(boss.id)
        assertEquals("今日妖王奖励已领取。", vm.message.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(afterFirst, stones())
    }

    @Test
    fun theFourthFightOfADayIsRefusedUntilAnAdRefillsIt() {
        // quick enough to strike first, too frail to outlast the boss
        cultivator(Attributes(speed = 300))
        val vm = WorldBossViewModel(app)
        vm.loadBosses()
        settle { vm.bosses.value!!.isNotEmpty() }
        val bossId = vm.bosses.value!!.single().id
        // Three lost fights use up the day's attempts.
        repeat(3) {
            fight(vm, bossId)
            assertFalse(vm.battleState.value!!.playerWon)
            vm.exitBossBattle()
        }
        // Each lost fight adds the damage it dealt.
        assertTrue(prefs.getLong("damage_$today", 0) > 0)
        assertEquals(0, vm.attemptsLeft())

        // With no attempts left the attack is refused at once and no battle starts.
        vm.attackBoss(bossId)
        assertEquals("今日讨伐次数已尽，明日刷新。", vm.message.value)
        assertFalse(vm.battleState.value!!.inBattle)

        assertTrue(vm.refillBossByAd())
        // A refill from zero leaves 2 attempts.
        assertEquals(2, vm.attemptsLeft())
        vm.attackBoss(bossId)
        settle { vm.battleState.value!!.inBattle }
        // A second refill on the same day still succeeds, but the third returns false.
        assertTrue(vm.refillBossByAd())
        assertFalse(vm.refillBossByAd())
    }
}
