/*
 * Follows a realm breakthrough through the real screens: cultivation, the tribulation battle and
 * back to cultivation. The test stores a 筑基 character at perfection with full experience, vitality
 * 1000 and a 筑基丹 pill, then starts the nav host at "cultivation". tap advances the main looper's
 * clock in 500 ms steps so Room results and the strikes' delays run, then clicks the first
 * clickable node with the text. Once the return screen shows its 天命判定 result, the stored realm
 * must match it: JIN_DAN if 突破成功 is shown, else ZHU_JI.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A realm breakthrough from the cultivation screen, its tribulation won, and the result back on cultivation. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: the tribulation screen's column does not scroll.
@Config(qualifiers = "w411dp-h891dp")
class TribulationReturnTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so the database and repository are looked up on each access.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val repo get() = CultivatorRepository(db.cultivatorDao())

    /**
     * Substring match, so a label only has to contain the text.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Runs Room's executor and the strikes' delays until a button with the text shows, then taps it. */
    private fun tap(text: String, scroll: Boolean = false) {
        compose.waitUntil(60_000) {
            // idleFor advances the looper's clock, which lets delayed strike coroutines fire, not
            // just queued tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            has(text)
        }
        // Requiring a click action skips plain text nodes that show the same words as a button.
        val node = compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst()
        if (scroll) node.performScrollTo()
        node.performClick()
    }

    @Test
    fun wonTribulationReportsSuccessBackToCultivation() {
        // The privacy agreement is recorded before any screen is composed.
        DaoyouApplication.setPrivacyAgreed(app)
        runBlocking {
            // Experience is set at its cap of 2880, with insight 60 and 100_000 stones for the
            // breakthrough's costs.
            val me = repo.createNewCultivator("A", Cultivator(
                realm = RealmType.ZHU_JI, realmStage = RealmStage.PERFECTION, spiritStones = 100_000,
                attributes = Attributes(vitality = 1000),
                cultivationProgress = CultivationProgress(cultivationExp = 2880, expCap = 2880, comprehensionInsight = 60),
            ))
            // The pill is stored in the character's inventory.
            InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
                .addItem(me.id, Item(name = "筑基丹", type = ItemType.CONSUMABLE, consumableType = ConsumableType.PILL))
        }
        compose.setContent { DaoyouNavHost(rememberNavController(), startDestination = "cultivation") }
        // The breakthrough button lies below the fold on the cultivation screen, so it is scrolled
        // into view first.
        tap("尝试突破 (", scroll = true)
        tap("开始突破")
        tap("迎接下一波")
        tap("返回洞府")
        // Back on cultivation, the won tribulation completes the breakthrough, and its result stays
        // shown once the screen's own reload has run.
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            has("天命判定")
        }
        // The extra pumping lets the screen's reload run before the result is checked again.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20) }
        assertTrue(has("天命判定"))
        val realm = runBlocking { repo.getActiveCultivator()!! }.realm
        // Either outcome passes, as long as the stored realm agrees with what the screen reported.
        assertEquals(if (has("突破成功")) RealmType.JIN_DAN else RealmType.ZHU_JI, realm)
    }
}
