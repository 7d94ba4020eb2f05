/*
 * Click handler that passes the captured beast to onBreakthrough each time it is invoked.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class MyBeastsBreakthroughClick(private val onBreakthrough: (SpiritBeast) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onBreakthrough(beast)
}
