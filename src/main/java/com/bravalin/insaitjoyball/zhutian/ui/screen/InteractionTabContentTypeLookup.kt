/*
 * Maps a lazy-list index to the content type computed for the spirit beast at that index.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

class InteractionTabContentTypeLookup(private val contentType: (SpiritBeast) -> Any?, private val items: List<SpiritBeast>) : (Int) -> Any?
{
	override fun invoke(index: Int) = contentType(items[index])
}
