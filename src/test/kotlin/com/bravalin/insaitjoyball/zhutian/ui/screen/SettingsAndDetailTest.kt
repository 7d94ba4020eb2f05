/*
 * Checks two settings features under Robolectric: muting sound and saving and loading a save slot,
 * both against the app's Room database and shared preferences. Before each test, every stored
 * cultivator is deleted and one character with 100 spirit stones is saved. The mute test taps the
 * toggle on SettingsScreen, then checks the label, SoundManager's state and the stored preference.
 * The slot test saves through GameViewModel, changes the stored character, loads the slot back and
 * expects the saved values to win. Results arrive on the main looper, so settle pumps it while
 * polling.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.util.SoundManager
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings (sound, save slots), through their own code; the character page's unequip is in InventoryScreenTest. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndDetailTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Both are getters, so db and repo are looked up again on every access rather than held by the
     * test instance.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())
    private lateinit var me: Cultivator

    @Before
    fun freshCultivator() = runBlocking {
        // Emptying the table first leaves the new character as the only stored cultivator for each
        // test.
        repo.getAllCultivators().forEach { repo.deleteCultivator(it) }
        me = Cultivator(name = "测试道友", spiritStones = 100)
        repo.saveCultivator(me)
    }

    /**
     * Polls for up to five seconds, idling the main looper every 5 ms; the final assert turns a
     * timeout into a "timed out" failure rather than a silent pass.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun mutingInSettingsIsSavedAndReadBackBySoundManager() {
        SoundManager.init(app)
        // Starting unmuted makes the toggle show 已开启, the label the click below looks for.
        SoundManager.setMuted(false)
        compose.setContent { SettingsScreen(rememberNavController()) }
        compose.onNodeWithText("已开启").performClick()
        compose.onNodeWithText("已静音").assertExists()
        assertTrue(SoundManager.isMuted())
        // Reads the stored flag with a default of false, so a missing key fails the check just as
        // a stored false would.
        assertTrue(app.getSharedPreferences("sound_prefs", Context.MODE_PRIVATE).getBoolean("is_muted", false))
    }

    @Test
    fun savingToASlotAndLoadingItBackRestoresTheCharacter() {
        val game = GameViewModel(app)
        // The slot captures the character while it still holds 100 stones.
        game.saveToSlot("slot_1")
        settle { game.saveMessage.value != null }
        assertTrue(game.saveMessage.value!!, game.saveMessage.value!!.contains("成功"))
        // Lowering the stored stones to 5 means a load that only reread the active row would leave
        // 5, not 100.
        runBlocking { repo.saveCultivator(me.copy(spiritStones = 5)) }

        game.loadFromSlot("slot_1")
        // A loaded character carries the slot name as its origin, which tells a finished load from
        // the earlier state.
        settle { game.cultivator.value?.origin == "slot_1" }
        assertEquals(100L, game.cultivator.value!!.spiritStones)
        // The load also writes the restored character back, so the repository's active row holds
        // 100 again.
        assertEquals(100L, runBlocking { repo.getActiveCultivator()!!.spiritStones })
    }
}
