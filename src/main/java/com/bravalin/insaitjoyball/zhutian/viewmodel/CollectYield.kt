package com.bravalin.insaitjoyball.zhutian.viewmodel

import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import kotlinx.coroutines.launch

internal fun GameViewModel.collectYield(pending: GameViewModel.YieldResult, current: Cultivator) {
    viewModelScope.launch {
        // Stones add without limit, while experience stops at expCap. For example, 950 + 100 with
        // a cap of 1000 gives 1000.
        val updated = current.copy(
            spiritStones = current.spiritStones + pending.spiritStones,
            cultivationProgress = current.cultivationProgress.copy(
                cultivationExp = minOf(
                    current.cultivationProgress.cultivationExp + pending.cultivationExp,
                    current.cultivationProgress.expCap
                )
            )
        )

        cultivatorRepository.saveCultivator(updated)
        cultivator.value = updated
        stagePlan.value = buildStagePlan(updated)
        // Shows the collected result and clears the pending yield.
        yieldResult.value = pending
        pendingYield.value = null
        markActiveNow()
    }
}
