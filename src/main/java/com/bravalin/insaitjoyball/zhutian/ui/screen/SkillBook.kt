/*
 * Plain value holder for a skill book's name, element, cost and description.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType

data class SkillBook(
    val name: String,
    val element: ElementType,
    val cost: Int,
    val description: String
)
