/*
 * Forwards a species click only if the species was discovered when the action was built; taps on
 * undiscovered species do nothing.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies

/**
 * 種族クリックアクション（発見済みならタップ可）
 */
internal class SpeciesClickAction(
    private val isDiscovered: Boolean,
    private val onSpeciesClick: (SpiritBeastSpecies) -> Unit,
    private val species: SpiritBeastSpecies
) : () -> Unit {
    override fun invoke() {
        if (isDiscovered) {
            onSpeciesClick(species)
        }
    }
}
