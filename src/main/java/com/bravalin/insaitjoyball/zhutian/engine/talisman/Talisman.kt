package com.bravalin.insaitjoyball.zhutian.engine.talisman

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * Static talisman definition; per-draw state such as remainingUses and the rolled quality lives in
 * DrawnTalisman instead.
 */
data class Talisman(
    val id: String,
    val name: String,
    val type: TalismanType,
    val quality: Quality,
    val description: String,
    val effect: String,           // Effect key
    val effectValue: Double,      // Base effect strength
    val duration: Int,            // Effect duration
    val drawCost: Int,            // Cost to draw
    val requiredRealm: RealmType  // Realm required to draw
)
