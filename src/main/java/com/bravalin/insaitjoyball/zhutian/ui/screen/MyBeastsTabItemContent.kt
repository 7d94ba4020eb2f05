/*
 * Renders one entry of a lazy list of captured beasts: the card for the beast at the given index,
 * a 4 dp gap, then a row of action buttons, each of which hands that same beast to its own
 * callback. The class is a composable lambda with a LazyItemScope receiver, so an instance can
 * serve as item content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

private class MyBeastsTabItemContent(
    val items: List<SpiritBeast>,
    val extendedDataMap: Map<String, BeastExtendedData>,
    val onBeastClick: (SpiritBeast) -> Unit,
    val onBreakthrough: (SpiritBeast) -> Unit,
    val onEvolve: (SpiritBeast) -> Unit,
    val onLearnSkill: (SpiritBeast) -> Unit,
    val onEquip: (SpiritBeast) -> Unit,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws. A beast with no entry under its id in extendedDataMap
        // gives null data, which is passed to the card unchanged.
        val beast = items[index]; val data = extendedDataMap[beast.id]
        val clickable = { onBeastClick(beast) }
        CapturedBeastCard(beast, data, clickable)
        Spacer(Modifier.height(4.dp))
        // Every button takes weight 1, so they split the width evenly: four quarters at 1000
        // experience or more, three thirds below it.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // Breakthrough is only offered once the beast has gathered enough experience
            if (beast.experience >= 1000) InkButton("突破", { onBreakthrough(beast) }, Modifier.weight(1f), InkButtonVariant.PRIMARY)
            InkButton("进阶", { onEvolve(beast) }, Modifier.weight(1f), InkButtonVariant.SECONDARY)
            InkButton("技能", { onLearnSkill(beast) }, Modifier.weight(1f), InkButtonVariant.GHOST)
            InkButton("装备", { onEquip(beast) }, Modifier.weight(1f), InkButtonVariant.GHOST)
        }
    }
}
