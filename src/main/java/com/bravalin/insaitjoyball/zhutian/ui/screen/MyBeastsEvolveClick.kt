/*
 * Click handler that forwards the captured beast object to onEvolve when it is invoked.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class MyBeastsEvolveClick(private val onEvolve: (SpiritBeast) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onEvolve(beast)
}
