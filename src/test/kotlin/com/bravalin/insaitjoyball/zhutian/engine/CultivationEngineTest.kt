/*
 * Checks CultivationEngine's retreat and breakthrough rules on CultivatorData built by a small
 * helper. Every call passes a constant rng lambda, so each random draw in the engine has a known
 * value and the results are exact numbers. performCultivation returns the updated cultivator
 * together with a summary and a record of the retreat; attemptBreakthrough returns the updated
 * cultivator, a summary, and a history entry only when the realm stage changes. Refused attempts
 * are expected to return the input cultivator unchanged.
 */
package com.bravalin.insaitjoyball.zhutian.engine

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.AttributesData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationEngine
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationProgressData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CultivationEngineTest {
    private val engine = CultivationEngine()

    /**
     * Every test cultivator starts at the EARLY stage with default attributes, so only realm,
     * experience, cap, insight, stones, age and lifespan vary between cases.
     */
    private fun cultivator(realm: RealmType, exp: Long, cap: Long, insight: Int = 0, stones: Long = 0, age: Int = 20, lifespan: Int = 200) =
        CultivatorData(
            name = "test", realm = realm, realmStage = RealmStage.EARLY, age = age, lifespan = lifespan,
            attributes = AttributesData(),
            cultivationProgress = CultivationProgressData(cultivationExp = exp, expCap = cap, comprehensionInsight = insight),
            spiritStones = stones
        )

    @Test
    fun retreatOfNYearsAgesAndGainsExpUpToCapAndLifespan() {
        // rng 0.5: no random swing, no epiphany. 10 years: 10 × 0.51 × 1.35 × 10/1.27 = 54.
        val result = engine.performCultivation(cultivator(RealmType.LIAN_QI, 0, 100), 10, rng = { 0.5 })
        // Ten years of retreat move age from 20 to 30.
        assertEquals(30, result.cultivator.age)
        assertEquals(54L, result.cultivator.cultivationProgress.cultivationExp)
        assertEquals(54L, result.summary.expAfter)
        assertEquals(10, result.summary.yearsConsumed)
        assertEquals(10, result.record.years)
        // Ten years at these values yield one point of insight.
        assertEquals(1, result.summary.insightGained)

        // At age 195 with lifespan 200 only 5 of the 10 requested years can be spent, and 90
        // experience with a cap of 100 can rise by at most 10.
        val capped = engine.performCultivation(cultivator(RealmType.LIAN_QI, 90, 100, age = 195), 10, rng = { 0.5 })
        // Experience stops at the cap of 100 instead of adding the full gain.
        assertEquals(100L, capped.cultivator.cultivationProgress.cultivationExp)
        assertEquals(200, capped.cultivator.age)
        assertEquals(5, capped.summary.yearsConsumed)
        // Reaching the lifespan ends the retreat early and is flagged in the summary.
        assertTrue(capped.summary.lifespanDepleted)
    }

    @Test
    fun breakthroughSucceedsOnLowRollAndSpendsStones() {
        // 900 of a 1000 cap is 90 percent, above the 60 percent gate tested below, and 500 stones
        // cover the cost.
        val start = cultivator(RealmType.ZHU_JI, 900, 1000, insight = 10, stones = 500)
        // A roll of 0.0 is the lowest possible draw and is expected to succeed.
        val result = engine.attemptBreakthrough(start, rng = { 0.0 })
        assertTrue(result.summary.success)
        assertEquals(RealmStage.MIDDLE, result.cultivator.realmStage)
        // The attempt costs 200 stones at this realm and stage: 500 becomes 300.
        assertEquals(300L, result.cultivator.spiritStones)
        // A successful breakthrough resets experience to zero for the new stage.
        assertEquals(0L, result.cultivator.cultivationProgress.cultivationExp)
        assertNotNull(result.historyEntry)
        assertEquals(RealmStage.MIDDLE, result.historyEntry!!.toStage)
    }

    @Test
    fun breakthroughFailureLosesExpAndCountsFailure() {
        val start = cultivator(RealmType.ZHU_JI, 900, 1000, insight = 10, stones = 500)
        // A roll of 0.99 is expected to fail.
        val result = engine.attemptBreakthrough(start, rng = { 0.99 })
        assertFalse(result.summary.success)
        assertEquals(RealmStage.EARLY, result.cultivator.realmStage)
        // Stones are spent on a failed attempt just as on a successful one.
        assertEquals(300L, result.cultivator.spiritStones)
        // NORMAL loss 0.3 + 0.99 × 0.2 = 0.498, halved by insight 10: 900 × 0.249 = 224.
        assertEquals(224L, result.summary.expLost)
        // 900 − 224 leaves 676.
        assertEquals(676L, result.cultivator.cultivationProgress.cultivationExp)
        // The failure counter goes from 0 to 1.
        assertEquals(1, result.cultivator.cultivationProgress.breakthroughFailures)
        assertNull(result.historyEntry)
    }

    @Test
    fun breakthroughIsRefusedBelowSixtyPercentOrWithoutStones() {
        // 500 of 1000 is 50 percent, below the 60 percent needed, so the attempt is refused even
        // with a winning roll.
        val lowExp = cultivator(RealmType.ZHU_JI, 500, 1000, insight = 10, stones = 500)
        val refused = engine.attemptBreakthrough(lowExp, rng = { 0.0 })
        assertNotNull(refused.summary.errorMessage)
        // A refused attempt returns a cultivator equal to the input, so nothing is spent or lost.
        assertEquals(lowExp, refused.cultivator)

        // 100 stones are fewer than the 200 a successful attempt at this stage takes, so it is
        // refused despite 90 percent experience.
        val poor = cultivator(RealmType.ZHU_JI, 900, 1000, insight = 10, stones = 100)
        val noStones = engine.attemptBreakthrough(poor, rng = { 0.0 })
        assertNotNull(noStones.summary.errorMessage)
        assertEquals(poor, noStones.cultivator)
    }
}
