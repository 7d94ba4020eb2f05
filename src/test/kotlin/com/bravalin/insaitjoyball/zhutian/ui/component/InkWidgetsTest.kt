/*
 * Compose UI tests for two shared widgets. FeatureLockedScreen renders a locked feature's name,
 * required stage and description with a back control. InkDialog has two buttons that route to
 * separate callbacks. Each test renders one widget with counting lambdas, clicks by visible text
 * or content description, and checks which counter moved.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InkWidgetsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun lockedFeatureShowsItsNameAndRequiredStageAndGoesBack() {
        // Counts onBack calls so the test can prove the click reaches it exactly once.
        var backs = 0
        compose.setContent {
            // the call form DaoyouNavHost's gate uses for a locked route
            FeatureLockedScreen(
                featureName = "秘境",
                requiredStageLabel = "炼气中期",
                description = "达到炼气中期后开放。",
                onBack = { backs++ },
            )
        }
        // The name and stage label are wrapped into composed heading and condition lines, so the
        // test matches those full strings rather than the raw arguments.
        compose.onNodeWithText("「秘境」尚未解锁").assertIsDisplayed()
        compose.onNodeWithText("解锁条件：达到炼气中期").assertIsDisplayed()
        compose.onNodeWithText("达到炼气中期后开放。").assertIsDisplayed()
        // The back control is found by its content description, since it is matched without any
        // text.
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(1, backs)
    }

    @Test
    fun dialogButtonsCallTheirOwnCallbacks() {
        var dismissed = 0
        var pressed = 0
        compose.setContent {
            // the exit dialog's form: the confirm slot falls back to onDismiss
            InkDialog(
                title = "退出游戏",
                onDismiss = { dismissed++ },
                confirmText = "取消",
                dismissText = "确定退出",
                onDismissPress = { pressed++ },
            ) { Text("确定要退出游戏吗？") }
        }
        compose.onNodeWithText("确定退出").performClick()
        // Counters are compared as pairs, so one assertion checks both callbacks after each click;
        // here only onDismissPress moved.
        assertEquals(1 to 0, pressed to dismissed)
        compose.onNodeWithText("取消").performClick()
        assertEquals(1 to 1, pressed to dismissed)
    }

    @Test
    fun confirmDialogRunsOnConfirmAndItsCancelDismisses() {
        var confirmed = 0
        var dismissed = 0
        compose.setContent {
            // Here onConfirm is given and dismissText is not, yet a "取消" button still appears and
            // routes to onDismiss.
            InkDialog(
                title = "确认遗忘",
                onDismiss = { dismissed++ },
                confirmText = "遗忘",
                onConfirm = { confirmed++ },
            ) { Text("遗忘后不可恢复") }
        }
        compose.onNodeWithText("遗忘").performClick()
        assertEquals(1 to 0, confirmed to dismissed)
        compose.onNodeWithText("取消").performClick()
        assertEquals(1 to 1, confirmed to dismissed)
    }
}
