/*
 * Handles a tap while two breeding parents are being chosen, updating the two shared selection
 * states by beast id.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

/**
 * 繁殖参加選択アクション
 */
internal class BreedingSelectAction(
    private val beast: SpiritBeast,
    private val selectedParent1: MutableState<SpiritBeast?>,
    private val selectedParent2: MutableState<SpiritBeast?>
) : () -> Unit {
    override fun invoke() {
        when {
            selectedParent1.value == null -> selectedParent1.value = beast
            // A beast that already fills slot 1 skips this branch and reaches the next one, so a
            // second tap clears it.
            selectedParent2.value == null && selectedParent1.value?.id != beast.id ->
                selectedParent2.value = beast
            selectedParent1.value?.id == beast.id -> selectedParent1.value = null
            selectedParent2.value?.id == beast.id -> selectedParent2.value = null
            else -> selectedParent2.value = beast
        }
    }
}
