/*
 * Maps a lazy-list index to the key the supplied function computes for that beast.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

class MyBeastsTabKeyLookup(private val key: (SpiritBeast) -> Any, private val items: List<SpiritBeast>) : (Int) -> Any
{
	override fun invoke(index: Int) = key(items[index])
}
