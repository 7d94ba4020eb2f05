/*
 * Fights demon tower floor 1 through the composed DemonTowerScreen, with a 筑基 cultivator stored in
 * the real Room database. One test attacks with the ordinary attack until the win text shows, then
 * checks the first-clear reward on screen, in the database and in the "demon_tower" prefs. The
 * other only checks that the battle buttons appear for a cultivator with no skills. The database
 * is a singleton, so it is closed and destroyed after each test and the next test gets a new one.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A tower floor fought from the screen, as a 筑基 character with a skill and with none. */
@RunWith(RobolectricTestRunner::class)
class DemonTowerScreenTest {
    /**
     * Composes the screen and supplies waitUntil and waitForIdle.
     */
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Shared by both the repositories built here and the screen's own view model.
     */
    private val db = AppDatabase.getInstance(app)

    /**
     * Destroying the instance makes the next AppDatabase.getInstance build a new database instead
     * of handing back this closed one.
     */
    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Exact text match, unlike the substring checks in the other screen tests, so "+22" or "普通攻击"
     * must be a node's whole text.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun floorWonFromTheScreenMovesToTheNextFloorAndPaysItsReward() {
        val repo = CultivatorRepository(db.cultivatorDao())
        // One DAMAGE skill with a mana cost of 8, stored as JSON in skillsJson, so the battle has
        // a skill to offer besides the plain attack.
        val skill = Skill(name = "灵气斩", manaCost = 8, effects = listOf(EffectConfig(type = EffectType.DAMAGE)))
        val me = runBlocking {
            // createNewCultivator returns the stored cultivator; me keeps the values from before
            // the fight, and the reward deltas are measured against them.
            repo.createNewCultivator("塔下道友", Cultivator(realm = RealmType.ZHU_JI, skillsJson = JsonHelper.gson.toJson(listOf(skill))))
        }
        // No view model is passed, so the screen makes its own.
        compose.setContent { DemonTowerScreen(navController = rememberNavController()) }
        compose.onNodeWithText("镇妖塔").assertExists()
        compose.onNodeWithText("挑战第1层").performScrollTo().performClick()
        // Each round waits up to 5 s for the attack button or a loss; a loss fails at once, and
        // otherwise one attack is made and the UI is left to settle.
        while (!shown("通关成功！")) {
            compose.waitUntil(5_000) { shown("普通攻击") || shown("挑战失败") }
            if (shown("挑战失败")) throw AssertionError("floor 1 lost")
            compose.onNodeWithText("普通攻击").performScrollTo().performClick()
            compose.waitForIdle()
        }
        // Floor 1, first clear: (0 * 5 + 10 + 1) * 2 stones and (0 * 15 + 20 + 2) * 2 exp.
        compose.waitUntil(5_000) { shown("首通奖励！") }
        compose.onNodeWithText("+22").assertExists()
        // A dropped material is shown in the dialog and put in the bag.
        val bag = { runBlocking { InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db).getMaterials(me.id) } }
        compose.waitUntil(15_000) {
            // Waits until experience is exactly 44 higher and the "获得材料" text is shown exactly
            // when the bag holds materials: no drop, no text.
            runBlocking { repo.getActiveCultivator()!!.cultivationExp } == me.cultivationExp + 44 && bag().isNotEmpty() == shown("获得材料")
        }
        // Every material in the bag must also be named in the reward dialog.
        bag().forEach { compose.onNodeWithText(it.name).assertExists() }
        // Closes the reward dialog.
        compose.onNodeWithText("收下").performClick()
        val hero = runBlocking { repo.getActiveCultivator()!! }
        assertEquals(me.spiritStones + 22, hero.spiritStones)
        // The floor counter in the prefs has moved from 1 to 2.
        assertEquals(2, app.getSharedPreferences("demon_tower", Context.MODE_PRIVATE).getInt("current_floor", 0))
        compose.onNodeWithText("即将进入第2层").assertExists()
    }

    @Test
    fun aCharacterWithNoSkillStillGetsTheAttackAndFleeButtons() {
        runBlocking { CultivatorRepository(db.cultivatorDao()).createNewCultivator("塔下道友", Cultivator(realm = RealmType.ZHU_JI)) }
        // Here a DemonTowerViewModel is built by hand and passed in, in place of the screen's
        // default.
        compose.setContent { DemonTowerScreen(rememberNavController(), DemonTowerViewModel(app)) }
        compose.onNodeWithText("挑战第1层").performScrollTo().performClick()
        // Both buttons must appear even though skillsJson is left at its default.
        compose.waitUntil(5_000) { shown("普通攻击") && shown("逃跑") }
    }
}
