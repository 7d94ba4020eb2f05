package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class FormationGridCell(
    private val items: List<Formation>,
    private val learnedIds: State<Set<String>>,
    private val selectedFormation: MutableState<Formation?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val formation = items.get(index)
        // The learned set is read from state, so the cell redraws when it changes.
        val learned = learnedIds.value.contains(formation.id)
        // Clicking the cell selects this formation.
        FormationGridItem(formation, learned) { selectedFormation.value = formation }
    }
}
