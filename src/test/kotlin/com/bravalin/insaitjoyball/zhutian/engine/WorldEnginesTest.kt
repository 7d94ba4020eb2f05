/*
 * Checks four world engines through their object functions: cave building placement and
 * production, sect mission rewards and progress, affix rolling, and the story guide with its
 * bridge to the story engine. Cave, mission and affix calls take and return plain values, so each
 * step's result is passed into the next call. The guide keeps its current step in
 * SharedPreferences, which is why the class runs under Robolectric and reads the application
 * context. The story bridge is checked against guide step indices taken from StoryGuideEngine.
 */
package com.bravalin.insaitjoyball.zhutian.engine

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPool
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPosition
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveEngine
import com.bravalin.insaitjoyball.zhutian.engine.creation.Affix
import com.bravalin.insaitjoyball.zhutian.engine.creation.AffixPool
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryEngine
import com.bravalin.insaitjoyball.zhutian.engine.guide.StoryGuideEngine
import com.bravalin.insaitjoyball.zhutian.engine.sect.SectMissionCategory
import com.bravalin.insaitjoyball.zhutian.engine.sect.SectMissionEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorldEnginesTest {

    @Test
    fun placedBuildingYieldsAndCollectionResetsIt() {
        // The template supplies id, name and element to the building below; !! fails the test if
        // the pool has no such entry.
        val template = BuildingPool.getById("muwu")!!
        val t0 = 1_000_000L
        // t0 is passed in as the building's starting time, so production is measured from it.
        val house = Building("b1", template.id, template.name, template.element, 1, BuildingPosition(0, 0), t0, false, 0L, 0)
        val grid = CaveEngine.placeBuilding(CaveEngine.getInitialGrid(RealmType.LIAN_QI), house, 0, 0)
        // Placing at 0,0 on the initial LIAN_QI grid adds exactly one building.
        assertEquals(1, grid.buildings.size)
        // The same template cannot be placed twice.
        assertSame(grid, CaveEngine.placeBuilding(grid, house.copy(id = "b2"), 1, 1))

        // muwu: 20 per hour × (1 + 0.01 feng shui) = 20; two hours give 40.
        val (products, after) = CaveEngine.collectAllProductions(grid, t0 + 2 * 3_600_000L)
        // The yield comes back keyed by resource name.
        assertEquals(mapOf("spirit_stones" to 40), products)
        // Collecting empties the building's stored production and moves its last collection time
        // to the collection moment, so the next collection counts from there.
        assertEquals(0, after.buildings.single().storedProduction)
        assertEquals(t0 + 2 * 3_600_000L, after.buildings.single().lastCollectTime)
    }

    @Test
    fun sectMissionPaysByRealmAndIsClaimedOnlyWhenComplete() {
        // Level 2 daily missions for JIN_DAN must include a COMBAT one; first fails otherwise.
        val combat = SectMissionEngine.generateDailyMissions(RealmType.JIN_DAN, 2)
            .first { it.category == SectMissionCategory.COMBAT }
        // JIN_DAN gives realmIdx 3: 60 contribution, 45 stones, 300 exp; level 2 needs 4 kills.
        assertEquals(60, combat.rewardContribution)
        assertEquals(45, combat.rewardSpiritStones)
        assertEquals(300L, combat.rewardExp)
        assertEquals(4, combat.targetCount)

        // Claiming an unfinished mission returns it still unclaimed.
        assertFalse(SectMissionEngine.claimMissionReward(combat).isClaimed)
        // Reporting 10 kills against a target of 4 leaves the count at 4, not 10.
        val done = SectMissionEngine.updateMissionProgress(combat, 10)
        assertEquals(4, done.currentCount)
        assertTrue(SectMissionEngine.claimMissionReward(done).isClaimed)
    }

    @Test
    fun affixRollHonoursExclusiveGroupsAndQualityCap() {
        // a and b share the exclusive group fire, c has no group, and d is DIVINE quality.
        val pool = listOf(
            Affix("a", "a", "prefix", Quality.COMMON, emptyList(), exclusiveGroup = "fire"),
            Affix("b", "b", "prefix", Quality.COMMON, emptyList(), exclusiveGroup = "fire"),
            Affix("c", "c", "prefix", Quality.COMMON, emptyList()),
            Affix("d", "d", "prefix", Quality.DIVINE, emptyList()),
        )
        // Four affixes are asked for with a SPIRIT quality cap and a random source that always
        // returns 0.0.
        val rolled = AffixPool.rollAffixes(pool, 4, Quality.SPIRIT) { 0.0 }
        // Only two come back: b is left out because a already took the fire group, and d because
        // DIVINE is above the SPIRIT cap, so fewer than the requested count are returned when the
        // pool runs short.
        assertEquals(listOf("a", "c"), rolled.map { it.id })
    }

    @Test
    fun storyGuideMovesToNextStepOnlyOnItsAction() {
        // A separate preferences file keeps this test's guide progress apart from the app's own.
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("guide_test", Context.MODE_PRIVATE)
        val first = StoryGuideEngine.getCurrentStepData(prefs)!!
        // An action other than the step's target is rejected and the step stays at 0.
        assertFalse(StoryGuideEngine.reportAction(prefs, "not_" + first.targetAction))
        assertEquals(0, StoryGuideEngine.getCurrentStep(prefs))

        // The matching action is accepted and advances to the step with id ch1_02.
        assertTrue(StoryGuideEngine.reportAction(prefs, first.targetAction))
        assertEquals("ch1_02", StoryGuideEngine.getCurrentStepData(prefs)!!.id)

        StoryGuideEngine.setCurrentStep(prefs, StoryGuideEngine.getTotalStepCount() - 1)
        // On the final step the test expects an arbitrary action name to be accepted and the guide
        // to count as completed.
        assertTrue(StoryGuideEngine.reportAction(prefs, "anything"))
        assertTrue(StoryGuideEngine.isCompleted(prefs))
    }

    @Test
    fun storyBridgeFollowsTheGuideChapter() {
        // Step 6 lies in guide chapter 2 (steps 5..8), so the old man has been met twice.
        assertEquals(2, StoryEngine.bridgeFromGuide(6).npcEncounters["\u767d\u8863\u8001\u8005"])
        // An index equal to the total step count, one past the last step, is expected to map to
        // chapter 1.
        assertEquals(1, StoryEngine.bridgeFromGuide(StoryGuideEngine.getTotalStepCount()).currentChapter)
    }
}
