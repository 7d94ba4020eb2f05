/*
 * Holds one effect's type, an optional trigger and parameters, empty by default.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

data class BuffEffectTemplate(
    val type: EffectType,
    val trigger: EffectTrigger? = null,
    val paramsTemplate: Map<String, Any> = emptyMap()
)
