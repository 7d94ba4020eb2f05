/*
 * Follows the spirit beast route through SpiritBeastViewModel and the DaoyouNavHost screen:
 * feeding, breeding with its cooldown, release, deployment into a BattleAssembler battle, and
 * equipment. keeperWithTwoFoxes stores a late 炼气 character and adds two copies of the pool's fox
 * with distinct ids. Assertions go through saved(), a newly loaded view model, so they see what
 * was persisted rather than one instance's memory. until pumps the main looper inside
 * compose.waitUntil. After each test the looper is drained and the database closed and its
 * singleton destroyed.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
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

/** The spirit beast route: feed, breed, release, deploy to battle and equip, saved in "spirit_beast". */
@RunWith(RobolectricTestRunner::class)
class SpiritBeastTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Held once per test instance, because close() must shut this same database.
     */
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Room answers on its own threads and resumes on the main looper, which the rule does not run. */
    private fun until(done: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /**
     * Reads the active character's stones from the repository, so checks see the stored balance
     * and not a screen value.
     */
    private fun stones() = runBlocking { cultivators.getActiveCultivator()!!.spiritStones }

    /** What another screen (or the battle side) reads back from the saved beasts. */
    private fun saved() = SpiritBeastViewModel(app).apply { load() }

    /** A character at 炼气后期, the route's stage, holding [stones] and two captured foxes. */
    private fun keeperWithTwoFoxes(stones: Long = 5000): SpiritBeastViewModel {
        runBlocking {
            // stones() reads the active cultivator, so this new character is the one every stone
            // check follows.
            cultivators.createNewCultivator("御兽道友", Cultivator(realm = RealmType.LIAN_QI, realmStage = RealmStage.LATE, spiritStones = stones))
        }
        // Both copies share the fox's species and stats; only the id and name differ, which lets
        // the tests address each one.
        val fox = SpiritBeastPool.getBySpecies(SpiritBeastSpecies.FOX)!!
        return SpiritBeastViewModel(app).apply {
            load()
            addCapturedBeast(fox.copy(id = "fox_a", name = "阿狐"))
            addCapturedBeast(fox.copy(id = "fox_b", name = "白狐"))
        }
    }

    @Test
    fun feedingABeastOnTheOpenedRouteRaisesItsIntimacyAndIsSaved() {
        keeperWithTwoFoxes()
        // Starting the host at the "spirit_beast" route opens the beast screen directly.
        compose.setContent { DaoyouNavHost(rememberNavController(), startDestination = "spirit_beast") }
        // 阿狐 appears only after the view model's load has reached the screen.
        until { compose.onAllNodesWithText("阿狐").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("灵兽互动").performClick()
        // The first feed button belongs to fox_a; the count in its label drops from 3 to 2 after
        // one feed, as checked below.
        compose.onAllNodesWithText("喂食(3)").onFirst().performClick()
        // One feed takes fox_a's intimacy from 0 to 8, while fox_b stays at 0.
        until { saved().getExtendedData("fox_a").intimacy == 8 }
        assertEquals(BeastMood.HAPPY, saved().getExtendedData("fox_a").mood)
        assertEquals(0, saved().getExtendedData("fox_b").intimacy)
        compose.onNodeWithText("喂食(2)").assertExists()
    }

    @Test
    fun breedingTwoFoxesYieldsOneAndStartsTheCooldownWhichAnAdShortensByADay() {
        val vm = keeperWithTwoFoxes()
        vm.breedBeasts("fox_a", "fox_b")
        // A successful breed adds one beast, taking the list from 2 to 3.
        until { vm.capturedBeasts.value!!.size == 3 }
        assertEquals(SpiritBeastSpecies.FOX, saved().capturedBeasts.value!!.last().species)
        // The breed cost is 1000 stones: 5000 before, 4000 after.
        assertEquals(4000L, stones())
        val bredAt = saved().getExtendedData("fox_a").lastBreedTime
        // The breed time is stamped at the moment of breeding, within a minute of now.
        assertTrue(System.currentTimeMillis() - bredAt < 60_000)

        vm.breedBeasts("fox_a", "fox_b")
        // An immediate second breed is refused with seven days left, and no beast is added.
        until { vm.message.value == "繁殖冷却中，还需7天" }
        assertEquals(3, vm.capturedBeasts.value!!.size)

        assertTrue(vm.spiritBeastAccelByAd())
        // The ad moves fox_a's breed time back by 86_400_000 ms, one day, so the remaining
        // cooldown drops from 7 to 6 days.
        until { saved().getExtendedData("fox_a").lastBreedTime == bredAt - 86_400_000L }
        vm.breedBeasts("fox_a", "fox_b")
        until { vm.message.value == "繁殖冷却中，还需6天" }
    }

    @Test
    fun releasingABeastRemovesItAndPaysItsSouvenir() {
        // Starting at 0 stones makes the final balance equal the souvenir itself.
        val vm = keeperWithTwoFoxes(stones = 0)
        val gain = vm.releaseBeast("fox_a")
        assertTrue(gain > 0)
        assertEquals(listOf("fox_b"), saved().capturedBeasts.value!!.map { it.id })
        // The payment reaches the database after the call returns, so the check waits for it.
        until { stones() == gain.toLong() }
    }

    @Test
    fun onlyTheLastDeployedBeastJoinsThePlayersSideInABattleBuiltByBattleAssembler() {
        val vm = keeperWithTwoFoxes()
        // Each deploy is awaited before the next, so fox_b is deployed last.
        vm.setDeployed("fox_a", true)
        until { vm.getExtendedData("fox_a").isDeployed }
        vm.setDeployed("fox_b", true)
        until { vm.getExtendedData("fox_b").isDeployed }

        // The battle side reads the beasts kept under "spirit_beast" through BattleAssembler
        val battleData = BattleAssembler.loadPlayerBattleData(app)
        // The battle data lists both beasts in their stored order whether or not they are
        // deployed.
        assertEquals(listOf("fox_a", "fox_b"), battleData.beasts.map { it.id })
        val store = saved()
        val deployed = battleData.beasts.filter { store.getExtendedData(it.id).isDeployed }
        // Deploying fox_b leaves fox_a no longer deployed, so only one beast passes the filter.
        assertEquals(listOf("fox_b"), deployed.map { it.id })
        // A player who barely scratches the boar cannot kill it alone; with the deployed fox at
        // the player's side it falls.
        fun battle(beasts: List<com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast>): Boolean {
            // A fresh player and boar are built per call, so the two fights share no state; only
            // the assisting beasts differ.
            val player = BattleAssembler.assemblePlayerUnit(
                baseHp = 5000, baseMp = 0, baseAttrs = Attributes(speed = 10),
                playerSkills = emptyList(), playerRealm = RealmType.LIAN_QI, beastPassiveBonus = battleData.beastPassiveBonus
            )
            val boar = BattleAssembler.assembleEnemyUnit("boar", "野猪", hp = 700, mp = 0, attrs = Attributes(speed = 5))
            BattleAssembler.executeFullBattle(player, boar, assistingBeasts = beasts)
            return boar.isAlive
        }
        assertTrue(battle(emptyList()))
        assertFalse(battle(deployed))
    }

    @Test
    fun anEquippedItemChangesTheBeastsEffectiveStatsOnceAcquired() {
        val vm = keeperWithTwoFoxes()
        // first throws if no listed equipment has this name.
        val armor = vm.availableEquipments.first { it.name == "玄铁护甲" }
        vm.equipItem("fox_a", armor)
        // Equipping before acquiring is refused with a message naming the item.
        until { vm.message.value == "需要先从坊市购买「玄铁护甲」才能装备" }

        vm.markEquipmentAcquired(armor.name)
        vm.equipItem("fox_a", armor)
        until { saved().getExtendedData("fox_a").equipment.isNotEmpty() }
        val fox = vm.capturedBeasts.value!!.first { it.id == "fox_a" }
        // A BeastExtendedData with only the id serves as the unequipped baseline.
        val bare = vm.calculateEffectiveStats(fox, BeastExtendedData("fox_a"))
        val armored = vm.calculateEffectiveStats(fox, saved().getExtendedData("fox_a"))
        // The armor adds 100 hp and 20 defense on top of the fox's bare stats.
        assertEquals(bare.hp + 100, armored.hp)
        assertEquals(bare.defense + 20, armored.defense)
        // The acquire-and-equip path leaves 4700 of the 5000 stones, 300 fewer.
        assertEquals(4700L, stones())
    }
}
