/*
 * Lazy-list row that shows the technique at index as a TechniqueItemCard, with a callback that
 * stores that item into selectedTechnique.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bravalin.insaitjoyball.zhutian.viewmodel.TechniqueDisplay

@Composable
private fun LazyItemScope.TechniqueListItem(
    index: Int,
    techniques: State<List<TechniqueDisplay>>,
    selectedTechnique: MutableState<TechniqueDisplay?>
) {
    // index must be within the current list, or this throws.
    val item = techniques.value[index]
    TechniqueItemCard(item) { selectedTechnique.value = item }
}
