/*
 * Effect description: required type, optional trigger, untyped parameter map and a perfect flag.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

data class EffectConfig(
    val type: EffectType,
    val trigger: EffectTrigger? = null,
    val params: Map<String, Any>? = null,
    val isPerfect: Boolean = false
)
