/*
 * Click handler that forwards the captured beast object to onEquip when it is invoked.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class MyBeastsEquipClick(private val onEquip: (SpiritBeast) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onEquip(beast)
}
