/*
 * Click handler that passes the bound beast's id and the "pet" action to onInteract.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class InteractionPetClick(private val onInteract: (String, String) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onInteract(beast.id, "pet")
}
