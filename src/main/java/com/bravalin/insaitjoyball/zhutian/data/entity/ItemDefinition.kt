/*
 * Describes one item type, with defaults for quality, realm, price and stacking. Its effects are
 * stored as a JSON array string, and the effects property parses that string with Gson each time
 * it is read.
 */
package com.bravalin.insaitjoyball.zhutian.data.entity

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken

data class ItemDefinition(
    val id: String,
    val name: String,
    val category: ItemCategory,
    val subType: String? = null,
    val quality: Quality = Quality.COMMON,
    val realm: RealmType = RealmType.LIAN_QI,
    val element: ElementType? = null,
    val description: String = "",
    /** 效果列表 JSON */
    val effectsJson: String = "[]",
    val manaCost: Int? = null,
    val cooldown: Int? = null,
    val targetSelf: Boolean? = null,
    val slot: EquipmentSlot? = null,
    val basePrice: Long = 100,
    val isStackable: Boolean = true,
) {
    /**
     * Not cached, so every access parses effectsJson again, and repeated reads repeat the parsing
     * cost.
     */
    val effects: List<EffectConfig>
        get() = try {
            // A JSON null literal makes fromJson return null, which becomes an empty list here.
            JsonHelper.gson.fromJson(effectsJson, object : TypeToken<List<EffectConfig>>() {}.type)
                ?: emptyList()
        } catch (e: Exception) {
            // Malformed JSON gives an empty list instead of throwing, so a bad string looks the
            // same as having no effects.
            emptyList()
        }
}
