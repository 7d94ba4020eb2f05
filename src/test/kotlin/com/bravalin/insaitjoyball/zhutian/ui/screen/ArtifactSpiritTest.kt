/*
 * Tests the artifact spirit screen and ArtifactSpiritViewModel against the real Room database and
 * the "artifact_spirit" preferences. Spirit stones are read back from the cultivator row, and
 * bonded spirits from a Gson array under "bonded_artifacts". Each test therefore checks both the
 * view model's values and what was stored. Asynchronous results are flushed with settle(), which
 * idles the main looper and sleeps in short steps. close() settles once more before closing the
 * database, so pending queries finish first.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritPool
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArtifactSpiritTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())
    /**
     * The same preference file the view model writes, read directly to check what was persisted.
     */
    private val prefs = app.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)

    @After
    fun close() {
        settle()
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Decodes the stored array and requires exactly one bonded spirit, failing on none or several.
     */
    private fun saved(): BondedArtifact =
        JsonHelper.gson.fromJson(prefs.getString("bonded_artifacts", null), Array<BondedArtifact>::class.java).single()

    /**
     * 40 rounds of idling the main looper and sleeping 20 ms, about 0.8 s, so results from Room's
     * background threads can post back.
     */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Up to 10 s, idling the main looper each poll; the substring match lets labels with values
     * appended still match.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Creates a ZHU_JI cultivator, loads the view model and waits for the stone count to arrive.
     * The assertion fixes a known starting balance for the later arithmetic.
     */
    private fun loadedVm(stones: Long): ArtifactSpiritViewModel {
        runBlocking { repo.createNewCultivator("A", Cultivator(realm = RealmType.ZHU_JI, spiritStones = stones)) }
        val vm = ArtifactSpiritViewModel(app)
        vm.loadData()
        // Settles only while the value still differs, for at most 100 rounds.
        repeat(100) { if (vm.spiritStones.value != stones) settle() }
        assertEquals(stones, vm.spiritStones.value)
        return vm
    }

    @Test
    fun discoveringAndBondingASpiritSavesItAndItsDetailShowsItsSkillAndTheInheritanceNote() {
        runBlocking { repo.createNewCultivator("A", Cultivator(realm = RealmType.ZHU_JI, spiritStones = 100_000)) }
        compose.setContent { ArtifactSpiritScreen(navController = rememberNavController()) }
        waitForText("灵石：100000")
        // Discovery stores an id beginning with "spirit_" under "discovered_spirits".
        compose.onNodeWithText("感应器灵").performClick()
        waitForText("发现器灵：")
        assertTrue(prefs.getString("discovered_spirits", "")!!.contains("spirit_"))
        // The bond button may be off screen, so the scrollable container is scrolled to it first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("契约（", substring = true))
        compose.onNodeWithText("契约（", substring = true).performClick()
        waitForText("成功与")
        // The test does not choose which spirit is discovered, so it takes the first spirit id
        // from the stored string.
        val spiritId = Regex("spirit_[a-z_]+").find(prefs.getString("discovered_spirits", "")!!)!!.value
        assertTrue(prefs.getString("bonded_artifacts", "")!!.contains(spiritId))
        // The bond price comes from bondSpiritCost of the spirit's quality; the label and the
        // database row must both show 100000 minus it.
        val cost = ArtifactSpiritEngine.bondSpiritCost(ArtifactSpiritPool.getSpiritById(spiritId)!!.quality)
        waitForText("灵石：${100_000 - cost}")
        assertEquals(100_000 - cost, runBlocking { repo.getActiveCultivator()!! }.spiritStones)

        // The detail shows the skill the spirit fights with, and the 传承 panel what inheriting passes on.
        val spirit = ArtifactSpiritPool.getSpiritById(spiritId)!!
        // The skill is looked up by the spirit's specialSkillId so its name and description can be
        // matched on screen.
        val skill = ArtifactSpiritPool.getAllSkills().first { it.id == spirit.specialSkillId }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("${spirit.name} Lv.1"))
        compose.onNodeWithText("${spirit.name} Lv.1").performClick()
        // After opening the detail, each scroll to a text also proves that text is present in it.
        val detail = compose.onNode(hasScrollAction())
        detail.performScrollToNode(hasText("器灵技能：${skill.name}"))
        detail.performScrollToNode(hasText(skill.description))
        detail.performScrollToNode(hasText("传承"))
        compose.onNodeWithText("传承").performClick()
        // level 1, experience 0: (0 + 1 × 50) × 0.6, as inheritArtifact counts it
        detail.performScrollToNode(hasText("预计传承经验：30"))
    }

    @Test
    fun feedingAndInteractingRaiseExperienceAndIntimacy() {
        // 10000 stones; the arithmetic below expects bonding this spirit to cost 1000 of them.
        val vm = loadedVm(10_000)
        vm.bondSpirit(ArtifactSpiritPool.getSpiritById("spirit_qingfeng_sword")!!)
        settle()
        val bonded = vm.bondedArtifacts.value.single()
        vm.feedArtifact(bonded, Quality.COMMON)
        settle()
        val fed = vm.bondedArtifacts.value.single()
        // One COMMON feed is expected to add exactly feedExpValue(COMMON) to experience.
        assertEquals(bonded.experience + ArtifactSpiritEngine.feedExpValue(Quality.COMMON), fed.experience)
        // 10000 minus 1000 for the bond minus feedCost, which is computed from the artifact as it
        // was before feeding.
        assertEquals(10_000L - 1_000 - ArtifactSpiritEngine.feedCost(bonded), runBlocking { repo.getActiveCultivator()!! }.spiritStones)
        // No settle is needed here: the new intimacy is read at once from the view model and from
        // preferences.
        vm.increaseIntimacy(fed, 5)
        assertEquals(fed.intimacy + 5, vm.bondedArtifacts.value.single().intimacy)
        assertEquals(fed.intimacy + 5, saved().intimacy)
    }

    @Test
    fun completingTheAwakeningTasksLetsItAwaken() {
        // A very large balance, so cost does not cut the feeding loop short.
        val vm = loadedVm(100_000_000)
        val spirit = ArtifactSpiritPool.getSpiritById("spirit_qingfeng_sword")!!
        vm.bondSpirit(spirit)
        settle()
        // Awakening right after bonding has no effect, because its tasks are not yet met.
        vm.awakenArtifact(vm.bondedArtifacts.value.single())
        assertFalse(vm.bondedArtifacts.value.single().isAwakened)
        // level task: feed until the threshold; intimacy task: interact up to 80
        repeat(100) {
            val a = vm.bondedArtifacts.value.single()
            // Feeds DIVINE and settles after each feed until the level reaches awakeningThreshold,
            // with up to 100 feeds.
            if (a.level < spirit.awakeningThreshold) { vm.feedArtifact(a, Quality.DIVINE); settle() }
        }
        // Sixteen rounds of +5 add 80 intimacy.
        repeat(16) { vm.increaseIntimacy(vm.bondedArtifacts.value.single(), 5) }
        // Tasks are reloaded for the current artifact before their completion is checked.
        vm.loadAwakeningTasks(vm.bondedArtifacts.value.single())
        // Only the level and intimacy tasks must be complete; any other task types are not
        // checked.
        assertTrue(vm.awakeningTasks.value.filter { it.type == "level" || it.type == "intimacy" }.all { it.isCompleted })
        vm.awakenArtifact(vm.bondedArtifacts.value.single())
        assertTrue(vm.bondedArtifacts.value.single().isAwakened)
        // The awakened flag is also persisted in the stored array.
        assertTrue(saved().isAwakened)
    }
}
