/*
 * Tests ReincarnateViewModel against the real database. A saved cultivator is reincarnated, then
 * GameViewModel creates the next life, which should get the stone bonus and the kept items and
 * should lose any sect mastership. The reincarnate helper requires canReincarnate before acting,
 * and newLife waits until the new character is the active one. db, repo and inventory are getters,
 * so each use asks AppDatabase.getInstance for the current instance instead of holding one.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReincarnateTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())
    private val inventory get() = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * The same looper-pumping poll as the other view model tests, with a five-second limit.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    private fun reincarnate(): String {
        val vm = ReincarnateViewModel(app)
        vm.loadContext()
        settle { vm.reincarnateContext.value != null }
        // Fails here if the saved character does not qualify, rather than later on an unexpected
        // result message.
        assertTrue(vm.reincarnateContext.value!!.canReincarnate)
        vm.reincarnate()
        settle { vm.reincarnateResult.value != null }
        return vm.reincarnateResult.value!!.message
    }

    private fun newLife(name: String): Cultivator {
        GameViewModel(app).createCharacter(name, GenderType.values()[0], emptyList(), emptyList())
        // Waits on the stored active cultivator's name, which also tells the new character apart
        // from the previous life.
        settle { runBlocking { repo.getActiveCultivator() }?.name == name }
        return runBlocking { repo.getActiveCultivator()!! }
    }

    @Test
    fun reincarnationDeletesTheCharacterAndTheNextOneReceivesTheBonus() {
        // Realm index 2 in declaration order, which the reincarnate helper requires to allow
        // reincarnation.
        val old = Cultivator(name = "前世", realm = RealmType.values()[2])
        runBlocking { repo.saveCultivator(old) }
        val message = reincarnate()
        assertTrue(message, message.startsWith("转世成功"))
        assertNull(runBlocking { repo.getCultivator(old.id) })
        val bonus = app.getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE).getInt("reincarnate_bonus_stones", 0)
        // The bonus is kept in SharedPreferences between lives, and this realm must earn at least
        // 600.
        assertTrue(bonus >= 600)
        // The new character gets the 1200 starting stones plus the stored bonus, e.g. 1200 + 600 =
        // 1800.
        assertEquals(1200L + bonus, newLife("今生").spiritStones)
    }

    @Test
    fun theNewCharacterOfASecondReincarnationHoldsTheKeptItems() {
        // Each of two lives carries a 青霜剑 into reincarnation, so the third character checks that
        // kept items survive a second reincarnation.
        for (life in 1..2) {
            val old = runBlocking { repo.createNewCultivator("第${life}世", Cultivator(realm = RealmType.JIN_DAN)) }
            runBlocking { inventory.addItem(old.id, Item(name = "青霜剑", type = ItemType.ARTIFACT, quality = Quality.EARTH)) }
            reincarnate()
        }
        val me = newLife("第三世")
        settle { runBlocking { inventory.getArtifacts(me.id) }.any { it.name == "青霜剑" } }
    }

    @Test
    fun aReincarnatedSectMasterIsNoLongerMaster() {
        val master = runBlocking { repo.createNewCultivator("宗主", Cultivator(realm = RealmType.JIN_DAN, realmStage = RealmStage.LATE, spiritStones = 100_000)) }
        runBlocking { inventory.addItem(master.id, Item(name = "宗门创建令", type = ItemType.MATERIAL)) }
        val sect = SectViewModel(app)
        sect.createSect("青云宗")
        // hasSect turning true confirms this character founded the sect before it is reincarnated.
        settle { sect.hasSect.value == true }
        reincarnate()
        newLife("今生")
        val again = SectViewModel(app)
        // A fresh SectViewModel after rebirth; the recruit refusal shows the new character is not
        // the master.
        again.recruitDisciple()
        settle { again.message.value == "只有宗主才能招募弟子，客卿无此权限。" }
    }
}
