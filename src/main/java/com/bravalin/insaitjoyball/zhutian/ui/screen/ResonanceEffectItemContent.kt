/*
 * Composes the resonance effect card for one lazy-list index; the index must lie within items, or
 * the list lookup throws.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** items(list) content lambda. */
public class ResonanceEffectItemContent(
    private val items: List<ResonanceEffect>,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val effect = items[index]
        ResonanceEffectCard(effect = effect)
    }
}
