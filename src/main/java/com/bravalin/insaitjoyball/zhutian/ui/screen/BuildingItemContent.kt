/*
 * Draws one building card for a lazy list. The index picks a building, and its template gives the
 * production type that sets the accent and icon. The engine computes production and stored output
 * using the shared bonus, and all of this goes to BuildingCardContent inside an InkCard.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPool
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveEngine
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

class BuildingItemContent(
    private val items: List<Building>,
    private val fsBonus: Double?,
    private val viewModel: CaveViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val building = items[i]
        // A building whose template id is not found draws nothing in its slot.
        val template = BuildingPool.getById(building.templateId) ?: return
        val production = CaveEngine.calculateProduction(building, fsBonus!!)
        // Stored output is measured against the clock at composition time, so it changes only when
        // this item recomposes.
        val stored = CaveEngine.calculateStoredProduction(building, fsBonus!!, System.currentTimeMillis())
        val cap = viewModel.getProductionCap(building)
        val accent = productionTypeColor(template.productionType)
        val icon = productionTypeIcon(template.productionType)

        InkCard {
            BuildingCardContent(
                accent = accent,
                icon = icon,
                cap = cap,
                stored = stored,
                building = building,
                production = production,
            )
        }
    }
}
