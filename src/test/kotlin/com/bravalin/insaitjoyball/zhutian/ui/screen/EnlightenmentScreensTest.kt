package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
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
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Enlightenment, skills and techniques screens: deduce, learn or discard, comprehend, forget. */
@RunWith(RobolectricTestRunner::class)
class EnlightenmentScreensTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())
    private val items = ItemRepository(db.itemDefinitionDao(), db.playerSkillDao(), db.playerTechniqueDao(), db.playerInventoryDao())

    @After
    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Room answers on its own threads and resumes on the main looper, which the rule does not run. */
    private fun until(done: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun hero() = runBlocking { cultivators.getActiveCultivator()!! }

    @Test
    fun forgettingATechniqueOnTheTechniquesScreenRemovesIt() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator()) }
        val tech = runBlocking { items.seedIfNeeded(); items.getTechniques(RealmType.LIAN_QI).first() }
        runBlocking { items.learnTechnique(me.id, tech.id) }
        compose.setContent { TechniquesScreen(rememberNavController()) }
        until { shown(tech.name) }
        compose.onAllNodesWithText(tech.name)[0].performClick()
        compose.onNodeWithText("遗忘功法").performClick()
        compose.onNodeWithText("遗忘").performClick()
        until { shown("已遗忘功法") }
        assertTrue(runBlocking { items.getPlayerTechniques(me.id) }.isEmpty())
        assertTrue(runBlocking { items.getCombinedTechniqueModels(hero()) }.none { it.id == tech.id })
    }
}
