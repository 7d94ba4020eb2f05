/*
 * Runs the full navigation host against the real Room database to reach the arena and world boss
 * screens from home. waitFor is the main way the test syncs with the UI, since Room answers and
 * screen updates arrive off the test thread. It advances the main looper in 100 ms steps until a
 * semantics match appears and prints the whole tree on timeout. After the first duel the test
 * reads the saved arena record from "pk_data" and checks that the arena screen shows the same
 * values.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.preset.LocalArenaSystem
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Both routes opened in DaoyouNavHost: a 筑基 character goes from home to the arena, duels once, fights the
 * opponent found turn by turn in the battle screen and sees the score, rank and streak back on the arena;
 * then starts a boss fight.
 */
@RunWith(RobolectricTestRunner::class)
class ArenaAndWorldBossRoutesTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Shared singleton from AppDatabase; close() closes it and destroys the instance so the next
     * test builds a new one.
     */
    private val db = AppDatabase.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * matcher defaults to a substring text match; callers pass their own only when they need the
     * enabled state or an either-or match.
     */
    private fun waitFor(text: String, matcher: SemanticsMatcher = hasText(text, substring = true)) = try {
        // Up to 20 s; each poll advances the main looper 100 ms so posted work and delayed
        // coroutines run between checks.
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }
    } catch (e: Throwable) {
        // Rethrows as an AssertionError carrying the printed semantics tree, so a failure shows
        // what was on screen instead.
        throw AssertionError("\"$text\" not shown in:\n" + rule.onRoot().printToString(), e)
    }

    @Test
    fun arenaDuelAndWorldBossFightOpenFromHome() {
        // The active character is created through the repository before any UI starts, as ZHU_JI
        // with fixed attributes from which its power is computed.
        runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("筑基道友", Cultivator(realm = RealmType.ZHU_JI,
            attributes = Attributes(vitality = 600, spirit = 600, wisdom = 100, speed = 300, willpower = 100))) }
        lateinit var nav: NavHostController
        // nav is captured so the test can later open a route by name.
        rule.setContent { nav = rememberNavController(); DaoyouNavHost(nav, startDestination = "home") }
        waitFor("长线目标")
        rule.onNodeWithText("斗法").performScrollTo().performClick()
        // The daily counter starts at 5/5; the quick duel and the turn-based duel each spend one.
        waitFor("今日剩余斗法：5/5")
        // Enabled once the player's power is computed
        waitFor("寻找对手", hasText("寻找对手") and isEnabled())
        rule.onNodeWithText("寻找对手").performClick()
        waitFor("胜率约")
        // The opponent's power is the player's (AttributeCalculator's) times 0.9 to 1.5, not 0.
        assertTrue(rule.onAllNodes(hasText("战力 0", substring = true)).fetchSemanticsNodes().isEmpty())
        // This "斗法" is the duel button on the arena screen; the earlier one opened the arena from
        // home.
        rule.onNodeWithText("斗法").performClick()
        waitFor("今日剩余斗法：4/5")
        waitFor("积分：")

        // The turn-by-turn fight spends an attempt and is fought with the battle screen's buttons.
        rule.onNodeWithText("回合斗法").performScrollTo().performClick()
        // Either result text ends the fight, whichever side wins.
        val ended = hasText("惜败而归") or hasText("大获全胜")
        var attacks = 0
        // Each pass waits for either the attack button or a result, so a fight that ends mid-turn
        // does not stall the loop.
        while (rule.onAllNodes(ended).fetchSemanticsNodes().isEmpty()) {
            waitFor("普通攻击", hasText("普通攻击") or ended)
            // Re-checks for a result before clicking, because the fight may have ended during the
            // wait.
            if (rule.onAllNodes(ended).fetchSemanticsNodes().isEmpty()) rule.onNodeWithText("普通攻击").performClick().also { attacks++ }
        }
        assertTrue(attacks > 0)
        Espresso.pressBack()
        // Back on the arena, two fights leave 3/5.
        waitFor("今日剩余斗法：3/5")
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("pk_data", Context.MODE_PRIVATE)
        // The record is decoded with the shared Gson; the quick duel and the turn-based fight make
        // 2 battles.
        val record = JsonHelper.gson.fromJson(prefs.getString("arena_record", null), LocalArenaSystem.ArenaRecord::class.java)
        assertEquals(2, record.totalBattles)
        // The score and rank title are built from the saved record, so the screen must show what
        // was stored.
        waitFor("积分：${record.score} · ${LocalArenaSystem.getRankTitle(record.score).first}")
        // A missing streak key reads as -1, which the screen is not expected to show.
        waitFor("连胜：${prefs.getInt("win_streak", -1)}")

        Espresso.pressBack()
        waitFor("长线目标")
        // The boss route is opened by navigating the captured controller on the idle UI thread,
        // not by a tap.
        rule.runOnIdle { nav.navigate("world_boss") }
        waitFor("世界Boss")
        rule.onNodeWithText("讨伐").performScrollTo().performClick()
        waitFor("妖王讨伐")
        // Round 1 showing on the fight screen is taken as proof that the boss fight started.
        waitFor("第1 回合")
    }
}
