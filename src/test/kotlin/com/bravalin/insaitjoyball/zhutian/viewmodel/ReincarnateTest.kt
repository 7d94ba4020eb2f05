package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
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
    private val repo get() = CultivatorRepository(AppDatabase.getInstance(app).cultivatorDao())

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun reincarnationDeletesTheCharacterAndTheNextOneReceivesTheBonus() {
        val old = Cultivator(name = "前世", realm = RealmType.values()[2])
        runBlocking { repo.saveCultivator(old) }
        val vm = ReincarnateViewModel(app)
        vm.loadContext()
        settle { vm.reincarnateContext.value != null }
        assertTrue(vm.reincarnateContext.value!!.canReincarnate)
        vm.reincarnate()
        settle { vm.reincarnateResult.value != null }
        assertTrue(vm.reincarnateResult.value!!.message, vm.reincarnateResult.value!!.message.startsWith("转世成功"))
        assertNull(runBlocking { repo.getCultivator(old.id) })
        val bonus = app.getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE).getInt("reincarnate_bonus_stones", 0)
        assertTrue(bonus >= 600)

        val game = GameViewModel(app)
        game.createCharacter("今生", GenderType.values()[0], emptyList(), emptyList())
        settle { runBlocking { repo.getActiveCultivator() }?.name == "今生" }
        assertEquals(1200L + bonus, runBlocking { repo.getActiveCultivator() }!!.spiritStones)
    }
}
