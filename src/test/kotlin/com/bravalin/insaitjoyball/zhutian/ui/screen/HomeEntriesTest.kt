package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Home's feature entries, as a new player made on the creation screen uses them. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: the battle screen's column does not scroll.
@Config(qualifiers = "w411dp-h891dp")
class HomeEntriesTest {
    @get:Rule(order = 0)
    val freshDatabase = newInstall()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = try {
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); has(text) }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown in:\n" + rule.onRoot().printToString(), e)
    }

    private fun tap(text: String) {
        waitFor(text)
        val clickable = hasText(text, substring = true) and hasClickAction()
        val node = rule.onAllNodes(if (rule.onAllNodes(clickable).fetchSemanticsNodes().isEmpty()) hasText(text, substring = true) else clickable).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** Taps a home entry by its exact label and waits for [shown] on the screen it opens. */
    private fun openFromHome(label: String, shown: String) {
        waitFor("长线目标")
        rule.onNodeWithText(label).performScrollTo().performClick()
        waitFor(shown)
    }

    @Test
    fun homeEntriesOpenLockedAndOpenScreensABattleIsFoughtAndADestinyChosen() {
        tap("同意并继续")
        tap("凝气成形")
        tap("散修")
        tap("稳重")
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("青云子")
        tap("开始修行")

        // 灵兽 opens at 炼气后期: a new 炼气初期 character sees its lock screen.
        openFromHome("灵兽", "解锁条件：达到炼气后期")
        Espresso.pressBack()

        // 斗法场 is open from the start; the fight is played with the screen's own buttons.
        openFromHome("斗法场", "开始战斗")
        tap("开始战斗")
        waitFor("第1 回合")
        val over = { has("大获全胜") || has("惜败而归") }
        val attack = hasText("普通攻击") and hasClickAction()
        // The units card's 气血/灵力 bars, as "current/total" texts.
        val bars = { rule.onAllNodes(hasText("/", substring = true)).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() } }
        val firstRound = bars()
        var secondRound = false
        for (turn in 1..200) {
            rule.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                over() || rule.onAllNodes(attack).fetchSemanticsNodes().isNotEmpty()
            }
            if (over()) break
            if (!secondRound && has("第2 回合")) {
                secondRound = true
                assertNotEquals(firstRound, bars()) // the blows of round one show on the bars
            }
            rule.onAllNodes(attack).onFirst().performClick()
        }
        // Taps that do nothing would leave the fight running; a one-blow fight shows no round 2.
        assertEquals(true, over())
        Espresso.pressBack()

        // The GM screen, behind a long press on the redeem screen's title, raises the character to 筑基.
        openFromHome("兑换", "天机兑换")
        rule.onNodeWithText("天机兑换").performTouchInput { longClick(durationMillis = 5_500) }
        tap("GM测试")
        tap("筑基")
        tap("保存角色属性")
        waitFor("已保存角色属性")
        tap("返回")
        Espresso.pressBack()

        // At 筑基 the destiny screen offers one choice; picking a card and confirming owns it.
        openFromHome("命格", "天命降临，请选择一项命格")
        rule.onAllNodes(hasText("Lv.1")).onFirst().performClick()
        tap("确定")
        waitFor("获得命格")
        assertEquals(1, ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("destiny", Context.MODE_PRIVATE).getStringSet("owned_destinies", null)!!.size)
    }
}
