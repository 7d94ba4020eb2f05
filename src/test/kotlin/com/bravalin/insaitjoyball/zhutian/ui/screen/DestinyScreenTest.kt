/*
 * Checks that DestinyViewModel saves its state, against the real database and shared preferences.
 * One test picks a destiny and reads it back through a second view model; the other checks where
 * the reset's cost is taken from. Both pump the main looper so posted saves finish before the
 * reads and before the database is closed.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The database singleton is only opened by the view models and the repository, so close() fetches
 * it again through getInstance.
 */
@RunWith(RobolectricTestRunner::class)
class DestinyScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun close() {
        // Twenty rounds of idle and a 10 ms sleep let the last queries end before close.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        AppDatabase.getInstance(app).close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun choosingAPendingDestinySavesItAsOwned() {
        val vm = DestinyViewModel(app)
        vm.load()
        // Fills availableChoices; the first offered choice is the one picked.
        vm.triggerDestinyChoice()
        val choice = vm.availableChoices.value!!.first()
        // The confirm dialog of the screen calls this with the picked card's id.
        vm.chooseDestiny(choice.id)
        // Runs the posted save before a second view model reads it.
        shadowOf(Looper.getMainLooper()).idle()

        // A new view model has no state in memory, so what load() returns must come from storage.
        val reopened = DestinyViewModel(app)
        reopened.load()
        assertEquals(listOf(choice.id), reopened.ownedDestinyIds.value)
        assertFalse(reopened.pendingChoice.value!!)
        // A newly owned destiny starts at level 1.
        assertEquals(1, reopened.destinyLevels.value!![choice.id]!!.level)
    }

    @Test
    fun resetTakesItsCostFromTheStoredBalance() {
        val repo = CultivatorRepository(AppDatabase.getInstance(app).cultivatorDao())
        // The database balance is 2000.
        runBlocking { repo.createNewCultivator("A", Cultivator(spiritStones = 2000)) }
        // an older copy of the balance, as prefs hold it until the screen's sync reads the database
        app.getSharedPreferences("cultivator", Context.MODE_PRIVATE).edit().putLong("spirit_stones", 10_000L).commit()
        val vm = DestinyViewModel(app)
        vm.load()
        vm.resetDestinies()
        // About 1 s of real time in 50 rounds, for the reset's database write.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // 2000 − 500 = 1500; a cost taken from the 10,000 in the prefs would have left 9500.
        assertEquals(1500L, runBlocking { repo.getActiveCultivator()!!.spiritStones })
    }
}
