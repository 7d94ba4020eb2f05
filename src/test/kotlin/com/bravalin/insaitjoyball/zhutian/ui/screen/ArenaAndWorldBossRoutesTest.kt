package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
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
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Both routes opened in DaoyouNavHost: a 筑基 character goes from home to the arena and duels once, then starts a boss fight. */
@RunWith(RobolectricTestRunner::class)
class ArenaAndWorldBossRoutesTest {
    @get:Rule
    val rule = createComposeRule()
    private val db = AppDatabase.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    private fun waitFor(text: String) = try {
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown in:\n" + rule.onRoot().printToString(), e)
    }

    @Test
    fun arenaDuelAndWorldBossFightOpenFromHome() {
        runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("筑基道友", Cultivator(realm = RealmType.ZHU_JI)) }
        lateinit var nav: NavHostController
        rule.setContent { nav = rememberNavController(); DaoyouNavHost(nav, startDestination = "home") }
        waitFor("长线目标")
        rule.onNodeWithText("斗法").performScrollTo().performClick()
        waitFor("今日剩余斗法：5/5")
        rule.onNodeWithText("寻找对手").performClick()
        waitFor("胜率约")
        rule.onNodeWithText("斗法").performClick()
        waitFor("今日剩余斗法：4/5")
        waitFor("连胜")

        Espresso.pressBack()
        waitFor("长线目标")
        rule.runOnIdle { nav.navigate("world_boss") }
        waitFor("世界Boss")
        rule.onNodeWithText("讨伐").performScrollTo().performClick()
        waitFor("妖王讨伐")
        waitFor("第1 回合")
    }
}
