/*
 * Click handler that sends the bound beast's id and the "feed_interact" action to onInteract each
 * time it is invoked.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class InteractionFeedInteractClick(private val onInteract: (String, String) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onInteract(beast.id, "feed_interact")
}
