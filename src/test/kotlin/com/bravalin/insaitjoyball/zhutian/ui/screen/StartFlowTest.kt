package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.preset.FatePool
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The database is a process-wide singleton: each test starts as a new install, before the activity
 * opens it.
 */
internal fun newInstall() = object : ExternalResource() {
    override fun before() {
        AppDatabase.destroyInstance()
        ApplicationProvider.getApplicationContext<Context>().deleteDatabase("daoyou_database")
    }
}

/** The start of the program as a new player meets it: splash → agree → create → home. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @get:Rule(order = 0)
    val freshDatabase = newInstall()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = try {
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown in:\n" + rule.onRoot().printToString(), e)
    }

    private fun click(text: String) {
        val node = rule.onNodeWithText(text, substring = true)
        runCatching { node.performScrollTo() } // the splash screen does not scroll
        node.performClick()
    }

    /** Agrees on the splash screen and fills the creation form up to, not including, the name. */
    private fun agreeAndRoll() {
        waitFor("同意并继续")
        click("同意并继续")
        waitFor("凝气成形")
        click("凝气成形")
        click("散修")
        click("稳重")
    }

    // One activity for the whole start: activities of earlier tests in the class stay among the
    // compose roots the rule sees here, so the steps run in one test.
    @Test
    fun newPlayerGoesFromSplashThroughCreationToHomeAndItsGatesAndExitDialog() {
        agreeAndRoll()
        // The creation screen refuses an empty name.
        rule.onNodeWithText("开始修行").performScrollTo().assertIsNotEnabled()

        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("青云子")
        click("开始修行")
        waitFor("修行瓶颈") // a section of the home screen
        rule.onNodeWithText("青云子").assertExists()
        rule.onNodeWithText("炼气初期").assertExists()
        // 1200 starting stones plus the 散修 origin's 300
        rule.onNodeWithText("灵石 1500", substring = true).assertExists()
        // The two rolled fates are FatePool's (the pool whose effect keys AttributeCalculator reads).
        val me = runBlocking { CultivatorRepository(AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).cultivatorDao()).getActiveCultivator()!! }
        val fates = JsonHelper.gson.fromJson(me.preHeavenFatesJson, Array<PreHeavenFate>::class.java)
        assertEquals(2, fates.size)
        fates.forEach { f ->
            assertTrue(f.name, FatePool.getFates().any { it.name == f.name && it.quality == f.quality && it.effects.map { e -> e.type } == f.effects.map { e -> e.type } })
        }

        // world_tree opens at 筑基初期; a new character is at 炼气初期, so the gate shows the lock
        // screen (named by the route) instead of the placeholder.
        click("世界树")
        waitFor("world_tree")
        rule.onNodeWithText("解锁条件：达到筑基初期", substring = true).assertExists()
        Espresso.pressBack()
        waitFor("修行瓶颈")
        // The xianyuan points earned by ads are spent in their shop, opened from home.
        click("仙缘商店")
        waitFor("当前可用仙缘")
        Espresso.pressBack()
        waitFor("修行瓶颈")

        // Back on home asks before leaving the game.
        Espresso.pressBack()
        waitFor("确定要退出游戏吗")
    }
}
