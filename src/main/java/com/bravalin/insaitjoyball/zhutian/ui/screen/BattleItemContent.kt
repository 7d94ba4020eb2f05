/*
 * Renders one battle list entry: takes the item at an index as a SpiritBeast, finds its extended
 * data by id, and draws a card whose content gets the deployed flag and all three callbacks.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

/**
 * 1件の item 内容（戦闘遺獣カード）
 */
internal class BattleItemContent(
    private val items: List<Any?>,
    private val extendedDataMap: Map<String, BeastExtendedData>,
    private val onSetDeployed: (String, Boolean) -> Unit,
    private val onSetStrategy: (String, SkillStrategy) -> Unit,
    private val onPreview: (SpiritBeast) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if this index holds anything other than a SpiritBeast.
        val beast = items[index] as SpiritBeast
        // A beast with no map entry falls back to newly built data for its id.
        val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beast.id)
        val isDeployed = extData.isDeployed

        InkCard(
            content = {
                BattleBeastCardContent(isDeployed, beast, onSetDeployed, extData, onSetStrategy, onPreview)
            }
        )
    }
}
