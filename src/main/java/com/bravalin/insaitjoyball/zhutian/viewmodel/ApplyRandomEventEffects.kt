package com.bravalin.insaitjoyball.zhutian.viewmodel

import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.preset.RandomEventSystem
import kotlinx.coroutines.launch

/**
 * Effects apply in list order to one running copy, so later effects see earlier ones. Types not
 * listed are ignored.
 */
internal fun GameViewModel.applyRandomEventEffects(
    current: Cultivator,
    effects: List<RandomEventSystem.EventEffect>
) {
    viewModelScope.launch {
        var updated = current
        effects.forEach { effect ->
            when (effect.type) {
                // Experience is clamped to expCap. Stones and insight have no upper bound here.
                RandomEventSystem.EffectType.CULTIVATION_EXP -> {
                    val cp = updated.cultivationProgress
                    updated = updated.copy(
                        cultivationProgress = cp.copy(
                            cultivationExp = minOf(
                                cp.cultivationExp + effect.value,
                                cp.expCap
                            )
                        )
                    )
                }
                RandomEventSystem.EffectType.SPIRIT_STONES -> {
                    updated = updated.copy(spiritStones = updated.spiritStones + effect.value)
                }
                RandomEventSystem.EffectType.COMPREHENSION -> {
                    val cp = updated.cultivationProgress
                    updated = updated.copy(
                        cultivationProgress = cp.copy(
                            comprehensionInsight = cp.comprehensionInsight + effect.value
                        )
                    )
                }
                else -> {}
            }
        }

        // Saves first, then publishes the same value and rebuilds the stage plan from it.
        cultivatorRepository.saveCultivator(updated)
        cultivator.value = updated
        stagePlan.value = buildStagePlan(updated)
    }
}
