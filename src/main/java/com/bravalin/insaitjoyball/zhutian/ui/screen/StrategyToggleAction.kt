/*
 * Switches a beast's skill strategy between AUTO and MANUAL and reports the new value with the
 * beast's id.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

/**
 * 戰法切換（AUTO ⇔ MANUAL）
 */
internal class StrategyToggleAction(
    private val extData: BeastExtendedData,
    private val onSetStrategy: (String, SkillStrategy) -> Unit,
    private val beast: SpiritBeast
) : () -> Unit {
    override fun invoke() {
        // Any value other than AUTO becomes AUTO.
        val newStrategy = if (extData.skillStrategy == SkillStrategy.AUTO) SkillStrategy.MANUAL else SkillStrategy.AUTO
        onSetStrategy(beast.id, newStrategy)
    }
}
