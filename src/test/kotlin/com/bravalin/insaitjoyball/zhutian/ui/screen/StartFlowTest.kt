package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start of the program as a new player meets it: splash → agree → create → home. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()

    /** Agrees on the splash screen and fills the creation form up to, not including, the name. */
    private fun agreeAndRoll() {
        waitFor("同意并继续")
        click("同意并继续")
        waitFor("凝气成形")
        click("凝气成形")
        click("散修")
        click("稳重")
    }

    private fun createCharacter(name: String) {
        agreeAndRoll()
        rule.onNode(hasText("为自己取个响亮的仙号")).performTextInput(name)
        click("开始修行")
        waitFor(name)
    }

    @Test
    fun newPlayerGoesFromSplashThroughCreationToHome() {
        createCharacter("青云子")
        rule.onNodeWithText("青云子").assertExists()
        rule.onNodeWithText("炼气初期").assertExists()
        // 1200 starting stones plus the 散修 origin's 300
        rule.onNodeWithText("灵石 1500", substring = true).assertExists()
    }

    @Test
    fun creationRefusesAnEmptyName() {
        agreeAndRoll()
        rule.onNodeWithText("开始修行").performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun backOnHomeOpensTheExitDialog() {
        createCharacter("白鹤")
        Espresso.pressBack()
        waitFor("确定要退出游戏吗")
    }

    @Test
    fun gatedRouteAboveTheCharactersStageShowsTheLockScreen() {
        createCharacter("玄机")
        // world_tree opens at 筑基初期; a new character is at 炼气初期, so the gate shows the lock
        // screen (named by the route) instead of the placeholder.
        click("世界树")
        waitFor("world_tree")
        rule.onNodeWithText("筑基初期", substring = true).assertExists()
        rule.onNodeWithText("本地传闻").assertDoesNotExist()
    }
}
