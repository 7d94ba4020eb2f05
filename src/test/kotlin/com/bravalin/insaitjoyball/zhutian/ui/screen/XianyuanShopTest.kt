/*
 * Drives XianyuanShopViewModel against the real Room database and the points kept by
 * XianyuanManager. It checks that an exchange spends points, puts the item in the hero's
 * inventory, and is refused both when the balance runs short and when the item's daily count is
 * reached. Each successful exchange is followed by settle, so the inventory write and the posted
 * view model update land before the assertions. Refusals are asserted straight away.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.config.AdConfig
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.ui.component.XianyuanManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XianyuanShopTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every test gets this instance through AppDatabase.getInstance, and close tears it down so
     * the next test opens a fresh one.
     */
    private val db = AppDatabase.getInstance(app)

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    private fun settle() {
        // The exchange writes through Room on its own executor, then posts back to the main thread.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun exchangeSpendsPointsAndAddsTheItemWithinItsDailyLimit() {
        val hero = runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("A", Cultivator()) }
        val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
        val shard = AdConfig.XIANYUAN_SHOP.first { it.id == "mingge_suipian" } // 100 points, 3 a day
        XianyuanManager.addPoints(app, 250)
        val vm = XianyuanShopViewModel(app)

        vm.exchange(app, shard)
        settle()
        assertEquals(150L, XianyuanManager.getPoints(app))
        assertEquals(150L, vm.points.value)
        assertTrue(runBlocking { inventory.hasItemByName(hero.id, "命格碎片") })
        assertEquals("兑换成功：命格碎片x1", vm.message.value)

        // Second purchase: 150 - 100 leaves 50, which is below the 100 this item costs.
        vm.exchange(app, shard)
        settle()
        // 50 points left: a third exchange is refused and keeps them.
        vm.exchange(app, shard)
        // This is checked without settle, so the refusal and its message must be decided before
        // any background work starts.
        assertEquals(50L, XianyuanManager.getPoints(app))
        assertTrue(vm.message.value!!.startsWith("仙缘积分不足"))

        // With 550 points, the next exchange is the third of the day and goes through, leaving
        // 450; the fourth then hits the daily limit.
        XianyuanManager.addPoints(app, 500)
        vm.exchange(app, shard)
        settle()
        vm.exchange(app, shard)
        assertEquals("命格碎片x1今日已购3次，已达上限", vm.message.value)
        assertEquals(450L, XianyuanManager.getPoints(app))
        // The refused fourth exchange left 450 untouched, so spending 451 is more than the balance
        // and returns false.
        assertFalse(XianyuanManager.spendPoints(app, 451))
    }
}
