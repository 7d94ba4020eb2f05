/*
 * Click handler that passes the captured beast to onLearnSkill each time it is invoked.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class MyBeastsLearnSkillClick(private val onLearnSkill: (SpiritBeast) -> Unit, private val beast: SpiritBeast) : () -> Unit
{
	override fun invoke() = onLearnSkill(beast)
}
