/*
 * Holds a formation id together with a current count and a required count.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class FormationFragment(
    val formationId: String,
    val count: Int,
    val required: Int
)
