package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

@Suppress("UNUSED_PARAMETER")
private class FormationItemContent(
    private val items: List<Formation>,
    private val viewModel: FormationViewModel,
    private val frags: State<List<FormationFragment>>,
    private val learnedIds: State<Set<String>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the index must come from this same list.
        val formation = items[index]
        val fragList = frags.value
        // First fragment with a matching id wins; null when none matches.
        val fragment = fragList.find { it.formationId == formation.id }
        val isLearned = learnedIds.value.contains(formation.id)
        val canLearn = viewModel.canLearnFromFragments(formation.id)
        // Keyed on viewModel and formation so recomposition reuses the action and rebuilds it only
        // when either changes.
        val onLearn = remember(viewModel, formation) { FormationLearnAction(viewModel, formation) }
        val onRemove = remember(viewModel, formation) { FormationRemoveAction(viewModel, formation) }
        FragmentCard(formation, fragment, isLearned, canLearn, onLearn, onRemove)
    }
}
