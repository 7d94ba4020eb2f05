/*
 * Click handler that hands the bound beast itself, not just its id, to onBeastClick.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class MyBeastsBeastClick(private val onBeastClick: (SpiritBeast) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onBeastClick(beast)
}
