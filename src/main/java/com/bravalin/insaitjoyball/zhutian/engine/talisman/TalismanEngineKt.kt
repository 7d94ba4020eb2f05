/*
 * Steps a Quality one tier up or down along the ladder COMMON through DIVINE, for use by
 * rollQuality. The two ends map to themselves, so upgrading never goes past DIVINE and downgrading
 * never goes below COMMON.
 */
@file:JvmName("TalismanEngineKt")

package com.bravalin.insaitjoyball.zhutian.engine.talisman

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * DIVINE maps to itself.
 */
internal fun upgrade(quality: Quality): Quality = when (quality) {
    Quality.COMMON -> Quality.SPIRIT
    Quality.SPIRIT -> Quality.MYSTIC
    Quality.MYSTIC -> Quality.TRUE
    Quality.TRUE -> Quality.EARTH
    Quality.EARTH -> Quality.HEAVEN
    Quality.HEAVEN -> Quality.IMMORTAL
    Quality.IMMORTAL -> Quality.DIVINE
    Quality.DIVINE -> Quality.DIVINE
}

/**
 * COMMON maps to itself.
 */
internal fun downgrade(quality: Quality): Quality = when (quality) {
    Quality.COMMON -> Quality.COMMON
    Quality.SPIRIT -> Quality.COMMON
    Quality.MYSTIC -> Quality.SPIRIT
    Quality.TRUE -> Quality.MYSTIC
    Quality.EARTH -> Quality.TRUE
    Quality.HEAVEN -> Quality.EARTH
    Quality.IMMORTAL -> Quality.HEAVEN
    Quality.DIVINE -> Quality.IMMORTAL
}
