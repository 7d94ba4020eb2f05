/*
 * Drives GameViewModel under Robolectric against the real Room database. It creates a character
 * with a stored reincarnation bonus and an extra origin item, then applies a random event's
 * effects to that character. The view model writes on background threads, so each check waits in
 * settle, which pumps the main looper until the condition holds. The bonus must be stored before
 * the view model is built. The database singleton is destroyed after each test so the next one
 * opens a fresh instance.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.preset.RandomEventSystem
import com.bravalin.insaitjoyball.zhutian.ui.screen.ExtraItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun close() = AppDatabase.destroyInstance()

    /**
     * Polls done for up to ten seconds, idling the main looper and sleeping 10 ms between checks
     * so posted LiveData updates arrive; the final assertTrue fails the test on timeout.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun createdCharacterGetsOriginAndReincarnationStonesStarterSkillsAndOriginItems() {
        // commit rather than apply, so the bonus is written before createCharacter can read it.
        app.getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE).edit()
            .putInt("reincarnate_bonus_stones", 100).commit()
        val vm = GameViewModel(app)
        vm.createCharacter(" 丹青 ", GenderType.FEMALE, listOf(SpiritualRoot(ElementType.FIRE, 40)), emptyList(),
            "丹鼎门", "稳重", 100, listOf(ExtraItem("回气丹", 1)))
        // characterCreated turning true is the signal that the character and its items are saved.
        settle { vm.characterCreated.value == true }

        val c = vm.cultivator.value!!
        // The name was passed with spaces on both sides, so creation must trim it.
        assertEquals("丹青", c.name)
        assertEquals(RealmType.LIAN_QI to RealmStage.EARLY, c.realm to c.realmStage)
        // The expected total is 1200 with both 100s from the setup added on top, 1400 in all.
        assertEquals(1200L + 100 + 100, c.spiritStones)
        assertEquals(120, c.maxHp)
        assertTrue(c.skillsJson.contains("护体真元"))
        val db = AppDatabase.getInstance(app)
        // Reads the bag straight from the repository to prove the extra item was saved with a heal
        // effect, not only shown.
        val pills = runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).getConsumables(c.id) }
        assertTrue(pills.any { it.name == "回气丹" && it.effects.any { e -> e.type == EffectType.HEAL } })

        // A random event's effects land on the saved character: stones and insight by type.
        vm.applyRandomEventEffects(listOf(
            RandomEventSystem.EventEffect(RandomEventSystem.EffectType.SPIRIT_STONES, -50, ""),
            RandomEventSystem.EventEffect(RandomEventSystem.EffectType.COMPREHENSION, 5, "")))
        // 1400 from creation minus the 50-stone loss gives 1350; waiting on this proves the
        // effects were written back.
        settle { vm.cultivator.value!!.spiritStones == 1350L }
        // Insight is pinned at 25 after an effect of 5; a change to how comprehension effects are
        // converted must update this number.
        assertEquals(25, vm.cultivator.value!!.cultivationProgress.comprehensionInsight)
    }
}
