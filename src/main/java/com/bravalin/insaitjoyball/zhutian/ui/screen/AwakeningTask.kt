/*
 * Immutable record of a task's target, progress count and completion flag.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class AwakeningTask(
    val id: String,
    val description: String,
    val type: String,
    val target: Int,
    val progress: Int,
    val isCompleted: Boolean
)
