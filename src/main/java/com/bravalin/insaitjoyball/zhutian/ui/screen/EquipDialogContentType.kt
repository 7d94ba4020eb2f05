/*
 * Turns a lazy-list index into the content type computed for that equipment entry.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class EquipDialogContentType(private val contentType: (BeastEquipment) -> Any?, private val items: List<BeastEquipment>) : (Int) -> Any?
{
	override fun invoke(index: Int) = contentType(items[index])
}
