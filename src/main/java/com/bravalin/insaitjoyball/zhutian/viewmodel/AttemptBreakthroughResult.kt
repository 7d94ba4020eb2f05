/*
 * Delegates a breakthrough attempt to the view model's cultivationEngine, passing the current
 * cultivator data with the updated bonuses and returning its BreakthroughResult unchanged.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationBonuses
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData

private fun CultivationViewModel.attemptBreakthroughResult(
    current: CultivatorData, updatedBonuses: CultivationBonuses,
): BreakthroughResult = cultivationEngine.attemptBreakthrough(current, updatedBonuses)
