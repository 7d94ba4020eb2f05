/*
 * Checks FateReshapeViewModel and ManualDrawViewModel against the real database. Each test first
 * reduces the stored cultivators to a single one through only. Fate reshaping is tried as one
 * preview that is abandoned and one that is committed, with stones charged for both. The draw
 * tests check the free daily draw and that granted fate shards survive a status reload.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Fate reshaping and the fate draw, through the view models the fate_reshape and manual_draw screens use. */
@RunWith(RobolectricTestRunner::class)
class FateTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * These are getters, so each access uses the current database instance.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    /**
     * Deletes every stored cultivator, then saves me, so it is the only one left.
     */
    private fun only(me: Cultivator) = runBlocking {
        repo.getAllCultivators().forEach { repo.deleteCultivator(it) }
        repo.saveCultivator(me)
    }

    private fun stones() = runBlocking { repo.getActiveCultivator()!!.spiritStones }

    @Test
    fun abandonedPreviewKeepsTheFateAndACommittedOneReplacesIt() {
        val me = Cultivator(name = "改命者", spiritStones = 10_000)
        only(me)
        runBlocking {
            InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).addItem(me.id, Item(name = "命格碎片", type = ItemType.MATERIAL, quantity = 2))
        }
        val vm = FateReshapeViewModel(app)
        vm.loadFates()
        settle { vm.fateList.value!!.isNotEmpty() && vm.isLoading.value == false }
        val old = vm.fateList.value!!.first()
        // Read before any preview, so the final balance can be checked as two charges of this
        // cost.
        val cost = vm.divinationCost.value!!

        vm.previewFate()
        settle { vm.fatePreview.value != null && vm.isLoading.value == false }
        vm.abandonFate()
        // Abandoning needs no settle: the list shows the old fate again at once.
        assertEquals(old, vm.fateList.value!!.first())

        vm.previewFate()
        settle { vm.fatePreview.value != null && vm.isLoading.value == false }
        val new = vm.fatePreview.value!!.newFate
        vm.commitFate()
        assertEquals(new, vm.fateList.value!!.first())
        assertEquals(new, vm.reshapeStatus.value!!.currentFate)
        // Both previews are charged, the abandoned one as well as the committed one.
        assertEquals(10_000L - 2 * cost, stones())
    }

    @Test
    fun theDailyDrawIsFreeOnceAndTheNextCostsStones() {
        only(Cultivator(name = "求签者", spiritStones = 1000))
        val vm = ManualDrawViewModel(app)
        vm.draw()
        settle { vm.drawHistory.value!!.size == 1 && vm.isLoading.value == false }
        // The first draw of the day leaves the 1000 stones untouched.
        assertEquals(1000L, stones())
        vm.draw()
        settle { vm.drawHistory.value!!.size == 2 && vm.isLoading.value == false }
        // The second draw costs 500.
        assertEquals(500L, stones())
    }

    @Test
    fun grantedFateShardsStayWhenTheStatusReloads() {
        only(Cultivator(name = "得签者"))
        val vm = ManualDrawViewModel(app)
        vm.addFateShards(5)
        // Lets the shard grant be written before the status is reloaded from storage.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        vm.loadStatus()
        // A reload that still reads 5 shows the grant was stored, not just held in the view model.
        settle { vm.fateShardCount.value == 5L }
    }
}
