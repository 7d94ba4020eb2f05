/*
 * Value holder pairing one destiny id with its level and two fragment counts.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class DestinyLevelData(
    val destinyId: String,
    val level: Int,
    val fragments: Int,
    val fragmentsToNext: Int
)
