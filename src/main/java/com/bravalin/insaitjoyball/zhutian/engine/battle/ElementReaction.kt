/*
 * Defines a reaction between two elements, with its damage multiplier and an optional effect.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class ElementReaction(
    val id: String,
    val name: String,
    val element1: String,
    val element2: String,
    val damageMultiplier: Double,
    val effect: ReactionEffect?
)
