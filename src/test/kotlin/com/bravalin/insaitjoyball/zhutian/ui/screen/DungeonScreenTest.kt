/*
 * Runs a dungeon through DungeonScreen with a view model the test holds, so it can read
 * dungeonState and even replace it. The map test turns the cell beside the entrance into a
 * monster, attacks until the loot phase, takes a blessing, retreats, settles and compares the
 * run's totals with the stored cultivator and bag. Other tests check that the retreat button can
 * be reached on a phone-sized screen and that the daily limit of eight runs is refilled by an ad.
 * Every wait pumps the main looper, which Room's answers need.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonCellType
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonPhase
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 411 × 2400 dp screen, so the map and the buttons fit without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class DungeonScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)
    private val repo = CultivatorRepository(db.cultivatorDao())

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Up to 15 s; each poll runs the main looper before checking.
     */
    private fun until(done: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    /**
     * Substring match, so "妖" is found inside a cell's label.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aRunFoughtThroughItsEnemyAndSettledAddsItsRewards() {
        val hero = runBlocking {
            // 5000 max HP and high vitality, so the hero can win the fight within the rounds
            // allowed below.
            repo.createNewCultivator("A", Cultivator(spiritStones = 0, maxHp = 5000,
                attributes = Attributes(vitality = 400, spirit = 100, willpower = 100)))
        }
        // Passed to the screen, so the screen and the test share one dungeonState.
        val vm = DungeonViewModel(app)
        compose.setContent { DungeonScreen(navController = rememberNavController(), viewModel = vm) }
        until { shown("灵谷入口") }
        compose.onNodeWithText("灵谷入口").performClick()
        until { vm.dungeonState.value!!.phase == DungeonPhase.MAP }

        // the grid is shuffled: put a monster next to the entrance and a plain path on its other side
        val map = vm.dungeonState.value!!
        // Replacing the LiveData value redraws the grid with cell "1_0" as a monster and "0_1" as
        // empty.
        vm.dungeonState.value = map.copy(cells = map.cells.map {
            when (it.id) {
                "1_0" -> it.copy(type = DungeonCellType.MONSTER)
                "0_1" -> it.copy(type = DungeonCellType.EMPTY)
                else -> it
            }
        })
        until { shown("妖") }
        compose.onNodeWithText("妖").performClick()
        until { vm.dungeonState.value!!.phase == DungeonPhase.BATTLE }
        // At most 30 rounds, each waiting for the battle to end or the attack button to appear,
        // and attacking only while the phase is still BATTLE.
        repeat(30) {
            until { vm.dungeonState.value!!.phase != DungeonPhase.BATTLE || shown("普通攻击") }
            if (vm.dungeonState.value!!.phase == DungeonPhase.BATTLE) compose.onNodeWithText("普通攻击", substring = true).performClick()
        }
        until { vm.dungeonState.value!!.phase == DungeonPhase.LOOTING }
        // The first offered blessing; picking it must add it to temporaryBlessings.
        val blessing = vm.dungeonState.value!!.pendingLoot!!.blessingChoices.first()
        compose.onNodeWithText(blessing.name).performClick()
        until { vm.dungeonState.value!!.temporaryBlessings.contains(blessing) }
        compose.onNodeWithText("继续探索").performClick()
        until { shown("撤离秘境") }
        compose.onNodeWithText("撤离秘境").performClick()
        until { shown("结算入库") }
        // The run's totals, read before settling, are what the database is checked against.
        val run = vm.dungeonState.value!!
        assertEquals(1, run.stats.monsterKills)
        compose.onNodeWithText("结算入库").performClick()
        until { shown("结算完毕") }

        val after = runBlocking { repo.getActiveCultivator()!! }
        assertTrue(run.runSpiritStones > 0)
        // The stone balance rises by exactly the run's stones, and experience by exactly runExp.
        assertEquals(hero.spiritStones + run.runSpiritStones, after.spiritStones)
        assertEquals(run.runExp.toLong(), after.cultivationProgress.cultivationExp - hero.cultivationProgress.cultivationExp)
        val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
        // The settlement put at least one material into the bag.
        assertTrue(runBlocking { inventory.getMaterials(hero.id) }.isNotEmpty())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun onAPhoneSizedScreenTheMapStillReachesItsRetreatButton() {
        runBlocking { repo.createNewCultivator("A", Cultivator()) }
        val vm = DungeonViewModel(app)
        compose.setContent { DungeonScreen(navController = rememberNavController(), viewModel = vm) }
        until { shown("灵谷入口") }
        compose.onNodeWithText("灵谷入口").performClick()
        until { shown("撤离秘境") }
        compose.onNodeWithText("撤离秘境").performScrollTo().assertIsDisplayed().performClick()
        until { shown("结算入库") }
    }

    @Test
    fun theNinthRunOfADayIsRefusedUntilAnAdRefill() {
        runBlocking { repo.createNewCultivator("A", Cultivator()) }
        val vm = DungeonViewModel(app)
        // Eight runs of "node_1", each waiting until dailyUsed reaches i + 1, that is 1 to 8.
        repeat(8) { i ->
            vm.selectDungeon("node_1")
            until { vm.dungeonState.value!!.dailyUsed == i + 1 }
        }
        // The ninth run is refused with the limit message, and dailyUsed stays 8.
        vm.selectDungeon("node_1")
        assertEquals("今日秘境探索次数已用完（8次/日）", vm.dungeonState.value!!.message)
        assertEquals(8, vm.dungeonState.value!!.dailyUsed)

        // refillDungeonByAd returns true, and afterwards a new run opens with dailyUsed at 7 even
        // though one more run was made.
        assertTrue(vm.refillDungeonByAd())
        vm.selectDungeon("node_1")
        until { vm.dungeonState.value!!.phase == DungeonPhase.MAP && vm.dungeonState.value!!.dailyUsed == 7 }
    }
}
