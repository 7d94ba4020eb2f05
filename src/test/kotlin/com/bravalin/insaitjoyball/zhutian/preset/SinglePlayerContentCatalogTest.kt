/*
 * Checks the static single-player content: which materials each unlock stage includes, pill lookup
 * by id, fate breakthrough bonuses carried through AttributeCalculator, and the text and values of
 * generated pill variants from PillPool.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SinglePlayerContentCatalogTest {

    @Test
    fun materialsForStageHoldsEarlierStagesOnly() {
        // QI_EARLY includes materials of its own stage and of START, but none from later stages.
        val names = SinglePlayerContentCatalog.materialsForStage(UnlockStage.QI_EARLY).map { it.name }
        assertTrue("凝气草" in names)   // START
        assertTrue("灵露" in names)     // QI_EARLY
        assertFalse("赤纹木" in names)  // QI_MIDDLE
        // Stage, not position in the list, decides inclusion.
        assertFalse("高级灵兽圈" in names) // QI_MIDDLE, listed after later stages
        // The last stage, TRIBULATION, includes every material.
        assertEquals(SinglePlayerContentCatalog.materials.size,
            SinglePlayerContentCatalog.materialsForStage(UnlockStage.TRIBULATION).size)
    }

    @Test
    fun pillFoundByIdAsDiscoveryAndMapRead() {
        // The pill is found by id; !! fails the test if it is missing.
        val pill = SinglePlayerContentCatalog.pills.find { it.id == "ningqi_dan" }!!
        assertEquals("凝气丹", pill.name)
        assertEquals(listOf("凝气草"), pill.materials)
    }

    @Test
    fun everyFateBreakthroughBonusReachesTheCalculator() {
        // Only fates with at least one BREAKTHROUGH_CHANCE_BONUS effect are checked, and at least
        // one must exist.
        val fates = FatePool.getFates().filter { t -> t.effects.any { it.type == EffectType.BREAKTHROUGH_CHANCE_BONUS } }
        assertTrue(fates.isNotEmpty())
        for (t in fates) {
            // Each fate is turned into a PreHeavenFate on a default Cultivator, so any bonus comes
            // from that fate alone.
            val computed = AttributeCalculator().calculate(Cultivator(), fates = listOf(PreHeavenFate(t.name, t.quality, t.effects)))
            // The fate's name is the failure message, so a failing case names its fate.
            assertTrue(t.name, computed.breakthroughBonus > 0.0)
        }
    }

    @Test
    fun generatedPillVariantsStateTheirScaledValueAndKeepSpecialsWhole() {
        val pills = PillPool.allPills.associateBy { it.id }
        // 120 × 0.85
        assertEquals("修为+102", pills.getValue("gen_lq_cult_a_mild").effect.description)
        // A special variant keeps its value of 1.0 unscaled, even in the mild form.
        assertEquals(1.0, pills.getValue("gen_lq_special_b_mild").effect.value, 0.0)
    }
}
