/*
 * Draws one card of the interaction tab for the spirit beast at a given lazy-list index. The card
 * reads the beast's extended data from the map by id and shows its name and level. Below that come
 * four stat sliders in two rows, the lineage's innate talents and four action buttons. Each button
 * calls onInteract with the beast id and an action string. These are the same id and action pairs
 * that the separate Interaction click handler classes send.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

class InteractionTabItemContent(
	private val items: List<SpiritBeast>,
	private val extendedDataMap: Map<String, BeastExtendedData>,
	private val onInteract: (String, String) -> Unit
) {
	@Composable
	fun LazyItemScope.Content(index: Int) {
		val beast = items[index]
		// A beast missing from the map falls back to a new BeastExtendedData built from its id
		// alone, so the card still renders using that type's default stat values.
		val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beast.id)

		InkCard {
			Column(modifier = Modifier.fillMaxWidth()) {
				// 顶部状态条
				Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
					InkText(beast.name, fontSize = 15.sp, fontWeight = FontWeight.Bold)
					InkText("Lv.${beast.level}", fontSize = 12.sp)
				}

				Spacer(modifier = Modifier.height(8.dp))

				SpiritSealDividerLine()

				Spacer(modifier = Modifier.height(8.dp))

				// 数值条
				Row(modifier = Modifier.fillMaxWidth()) {
					// Each stat column has weight 1, so the two sliders in a row share its width
					// equally.
					Column(modifier = Modifier.weight(1f)) {
						QiXueSlider(label = "心情", value = extData.mood, color = InkTone.Achievement)
					}
					Column(modifier = Modifier.weight(1f)) {
						QiXueSlider(label = "饥饿", value = extData.hunger, color = InkTone.Warning)
					}
				}

				Spacer(modifier = Modifier.height(8.dp))

				Row(modifier = Modifier.fillMaxWidth()) {
					Column(modifier = Modifier.weight(1f)) {
						QiXueSlider(label = "忠诚", value = extData.loyalty, color = InkTone.Standard)
					}
					Column(modifier = Modifier.weight(1f)) {
						QiXueSlider(label = "健康", value = extData.health, color = InkTone.Success)
					}
				}

				Spacer(modifier = Modifier.height(8.dp))

				// 先天天赋
				InkText("先天天赋", fontSize = 11.sp, inkTone = InkTone.Standard)
				Spacer(modifier = Modifier.height(4.dp))
				// Draws one row per innate talent; an empty talent list leaves only the heading,
				// with no placeholder text.
				beast.lineage.innateTalents.forEach { talent ->
					Row(verticalAlignment = Alignment.CenterVertically) {
						InkText("● ", fontSize = 10.sp, inkTone = InkTone.Standard)
						Column {
							InkText(talent.name, fontSize = 12.sp, fontWeight = FontWeight.Medium)
							InkText(talent.description, fontSize = 10.sp)
						}
					}
				}

				Spacer(modifier = Modifier.height(8.dp))

				SpiritSealDividerLine()

				Spacer(modifier = Modifier.height(4.dp))

				// 互动按钮
				Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
					// The strings train, feed_interact, pet and play are the action identifiers
					// that onInteract receives; the visible button labels are never passed along.
					InkButton(text = "训练", color = InkTone.Standard, onClick = { onInteract(beast.id, "train") })
					InkButton(text = "喂养", color = InkTone.Warning, onClick = { onInteract(beast.id, "feed_interact") })
					InkButton(text = "抚摸", color = InkTone.Danger, onClick = { onInteract(beast.id, "pet") })
					InkButton(text = "玩耍", color = InkTone.Achievement, onClick = { onInteract(beast.id, "play") })
				}
			}
		}
	}
}
