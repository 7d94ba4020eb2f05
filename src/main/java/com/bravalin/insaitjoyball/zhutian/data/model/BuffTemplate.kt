/*
 * Defines a buff's identity, stacking, duration, conflicts, tags and effects.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

/**
 * Unset fields default to one stack, duration one and REFRESH stacking.
 */
data class BuffTemplate(
    val id: String,
    val name: String,
    val icon: String? = null,
    val descriptionTemplate: String? = null,
    val maxStacks: Int = 1,
    val duration: Int = 1,
    val stackType: BuffStackType = BuffStackType.REFRESH,
    val conflictsWith: List<String>? = null,
    val tags: List<BuffTag>? = null,
    val effectTemplates: List<BuffEffectTemplate> = emptyList()
)
