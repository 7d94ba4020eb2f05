/*
 * One Robolectric test walks the manual draw panel through the nav host's "manual_draw"
 * destination. It records privacy agreement, creates a YUAN_YING character, uses the free draw,
 * and checks the panel's shard count against the bag. It then uses the ad refill and expects the
 * free draw to be available again. `waitFor` polls for substring matches, idling the main looper
 * 500 ms per poll for up to 60 s. On timeout it fails with the printed semantics tree. Unlike the
 * other files here, this test has no @After teardown.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The manual draw panel's daily counts after the screen's own draw and ad-refill buttons. */
@RunWith(RobolectricTestRunner::class)
class ManualDrawScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Runs Room's executor and the ad's callbacks until the text shows. */
    private fun waitFor(text: String) = try {
        // 60 s, the longest wait in these tests.
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown in:\n" + compose.onRoot().printToString(), e)
    }

    @Test
    fun theFreeDrawShowsUsedAfterADrawAndFreeAgainAfterAnAdRefill() {
        // Recorded before the nav host composes, as in MapScreenTest's refill test.
        DaoyouApplication.setPrivacyAgreed(app)
        val db = AppDatabase.getInstance(app)
        // `me.id` is used later to read this character's bag.
        val me = runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("求签者", Cultivator(realm = RealmType.YUAN_YING)) }
        compose.setContent { DaoyouNavHost(rememberNavController(), startDestination = "manual_draw") }
        waitFor("今日免费抽取：可用")
        compose.onNodeWithText("免费抽取天命").performScrollTo().performClick()
        waitFor("天命降临")
        waitFor("今日免费抽取：已用")
        // A fate with a known effect adds a shard to the bag; the panel shows the bag's count.
        val shards = runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).getMaterials(me.id) }.find { it.name == "命格碎片" }?.quantity ?: 0
        waitFor("命格碎片：$shards")
        compose.onNodeWithText("观仙缘·补回命格抽签次数").performScrollTo().performClick()
        // After the refill, the panel shows 1 refill left for today.
        waitFor("今日补抽剩余：1次")
        // The refill restores the free draw for the same day.
        waitFor("今日免费抽取：可用")
    }
}
