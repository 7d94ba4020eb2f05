/*
 * Renders one bestiary grid cell: takes items[index] as a SpeciesSpecies check against the
 * discovered set, then passes the result and a click action to the grid item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies

/**
 * 1件の item 内容（図鑑種類）
 */
internal class BestiaryItemContent(
    private val items: List<Any?>,
    private val discoveredSpecies: Set<SpiritBeastSpecies>,
    private val onSpeciesClick: (SpiritBeastSpecies) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val species = items[index] as SpiritBeastSpecies
        val isDiscovered = species in discoveredSpecies
        // Keyed on all three inputs, so the same action object is reused across recompositions
        // until discovery, callback or species changes.
        val onClick = remember(isDiscovered, onSpeciesClick, species) {
            SpeciesClickAction(isDiscovered, onSpeciesClick, species)
        }
        BestiaryGridItem(
            species = species,
            isDiscovered = isDiscovered,
            onClick = onClick
        )
    }
}
