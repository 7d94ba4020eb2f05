/*
 * Delegates retreat completion to the view model's cultivationEngine with the current cultivator
 * data and bonuses, returning the engine's CultivationResult as is.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationBonuses
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData

private fun CultivationViewModel.completeRetreatResult(
    current: CultivatorData, bonuses: CultivationBonuses,
): CultivationResult = cultivationEngine.completeRetreat(current, bonuses)
