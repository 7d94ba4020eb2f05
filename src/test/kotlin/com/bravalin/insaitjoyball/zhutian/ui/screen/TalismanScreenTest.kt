/*
 * Checks drawing the talisman 火弹符 on TalismanScreen and through TalismanViewModel, with stones and
 * inventory stored in Room and equipped talismans in shared preferences. A draw can succeed or
 * fail, so drawFireBullet presses the draw button until the screen reports a success. The first
 * test then checks that the cost matches TalismanEngine.calculateDrawCost, that the talisman is in
 * the consumables, and that unequipping it empties both the equipped tab and the stored list. The
 * second gives the character 10 stones and expects a refusal with nothing charged or equipped.
 * shows polls while idling the main looper and returns false instead of throwing on timeout.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanEngine
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanPool
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// a phone-sized screen: the default 470dp leaves the equipped tab's unequip button below the fold.
// One screen test per JVM: AndroidViewModelFactory keeps the first test's Application.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class TalismanScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())
    /**
     * first throws while the test class is built if the pool has no talisman with this name.
     */
    private val fireBullet = TalismanPool.allTalismans.first { it.name == "火弹符" }

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Only a compose timeout turns into false; any other error still fails the test.
     */
    private fun shows(text: String, ms: Long = 10_000): Boolean = try {
        compose.waitUntil(ms) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        true
    } catch (e: ComposeTimeoutException) {
        false
    }

    /** A draw can fail by chance (no stones taken); the first card's draw button is pressed until one succeeds. */
    private fun drawFireBullet(): Cultivator {
        val hero = runBlocking { repo.createNewCultivator("A", Cultivator(realm = RealmType.JIN_DAN, spiritStones = 5000)) }
        compose.setContent { TalismanScreen(navController = rememberNavController()) }
        // Waiting for the loaded balance ensures the first press draws against the stored 5000
        // stones.
        assertTrue(shows("灵石：5000"))
        var tries = 0
        do {
            // a failure is seen at once only when no earlier failure shows; else wait for a slow success
            val failedBefore = compose.onAllNodes(hasText("绘制失败", substring = true)).fetchSemanticsNodes().isNotEmpty()
            // The default exact text match selects only the draw buttons, not messages such as
            // 绘制成功 that contain the same word.
            compose.onAllNodesWithText("绘制")[0].performClick()
            val failedNow = !failedBefore && shows("绘制失败", 1_000)
        } while (!shows("绘制成功", if (failedNow) 1 else 15_000) && ++tries < 30)
        return hero
    }

    @Test
    fun drawingATalismanCostsItsDrawCostAndAddsItEquippedUntilUnequipped() {
        val hero = drawFireBullet()
        val after = runBlocking { repo.getActiveCultivator()!! }
        // Only the successful draw is charged, so the balance is 5000 minus one draw cost.
        assertEquals(5000L - TalismanEngine.calculateDrawCost(fireBullet), after.spiritStones)
        val consumables = runBlocking {
            InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).getConsumables(hero.id)
        }
        assertTrue(consumables.any { it.name == "火弹符" })
        assertTrue(shows("灵石：${after.spiritStones}"))
        // the drawn talisman stands in the equipped tab until it is unequipped there
        compose.onNodeWithText("已装备").performClick()
        assertTrue(shows("装备栏（1/2）"))
        compose.onNodeWithText("卸下").performClick()
        assertTrue(shows("已卸下火弹符"))
        assertTrue(shows("装备栏（0/2）"))
        // The prefs file "talisman" stores the equipped list as text under "equipped_talismans",
        // and an empty list is stored as "[]".
        assertEquals("[]", app.getSharedPreferences("talisman", Context.MODE_PRIVATE).getString("equipped_talismans", null))
    }

    @Test
    fun aDrawWithoutEnoughStonesIsRefused() {
        runBlocking { repo.createNewCultivator("A", Cultivator(realm = RealmType.JIN_DAN, spiritStones = 10)) }
        val vm = TalismanViewModel(app)
        vm.load()
        // Polls up to 100 times, 20 ms apart, until the view model has loaded the 10-stone
        // balance, so the draw is judged against it.
        repeat(100) {
            if (vm.spiritStones.value == 10L) return@repeat
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        vm.drawTalisman(fireBullet)
        // No state change is expected, so the looper is pumped a fixed number of times before the
        // checks.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // The refusal message quotes the full draw cost from the engine.
        assertEquals("灵石不足，需要${TalismanEngine.calculateDrawCost(fireBullet)}灵石", vm.message.value)
        assertEquals(10L, runBlocking { repo.getActiveCultivator()!! }.spiritStones)
        assertEquals(0, vm.equippedTalismans.value!!.size)
    }
}
