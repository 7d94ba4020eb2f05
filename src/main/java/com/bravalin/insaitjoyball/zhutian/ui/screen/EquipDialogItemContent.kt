/*
 * Renders one row of the equipment picker as a lazy-list item. The entry at the given index shows
 * its quality badge, name, level and attributes. It then shows either an equipped marker or an
 * equip button that passes the entry to onEquip.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

class EquipDialogItemContent(
	private val items: List<BeastEquipment>,
	private val extData: BeastExtendedData,
	private val isEquipmentAcquired: (String) -> Boolean,
	private val onEquip: (BeastEquipment) -> Unit
) {
	@Composable
	fun LazyItemScope.Content(index: Int) {
		val eq = items[index]
		// Looks up what the beast currently holds in this item's slot, keyed by the slot's name;
		// null means that slot is empty.
		val equipped = extData.equipment[eq.slot.name]
		val acquired = isEquipmentAcquired(eq.name)

		InkCard {
			Row(
				modifier = Modifier.fillMaxWidth(),
				verticalAlignment = Alignment.CenterVertically
			) {
				Column(modifier = Modifier.weight(1f)) {
					Row(verticalAlignment = Alignment.CenterVertically) {
						QualityBadge(quality = eq.quality)
						Spacer(modifier = Modifier.width(8.dp))
						InkText(eq.name, fontSize = 15.sp, fontWeight = FontWeight.Bold)
					}
					Spacer(modifier = Modifier.height(4.dp))
					// The sub-attribute follows a middle dot only when it is non-empty; otherwise
					// the line ends with the main attribute alone.
					InkText("Lv.${eq.level} | ${if (eq.subAttr.isNotEmpty()) "${eq.mainAttr}·${eq.subAttr}" else eq.mainAttr}", fontSize = 12.sp, inkTone = InkTone.Interactive)
				}

				// Items are matched by name, so any entry whose name equals the equipped item's
				// name is shown as equipped.
				if (equipped?.name == eq.name) {
					InkText("装备中", fontSize = 12.sp, fontWeight = FontWeight.Bold, inkTone = InkTone.Achievement)
				} else {
					// The button is disabled until the item is acquired. Its tone is Standard when
					// the slot already holds a different item and Achievement when the slot is
					// empty.
					InkButton(text = if (acquired) "装备" else "未获得", color = if (equipped != null) InkTone.Standard else InkTone.Achievement, enabled = acquired, onClick = { onEquip(eq) })
				}
			}
		}
	}
}
