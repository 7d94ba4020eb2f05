@file:JvmName("EffectContextKt")

package com.bravalin.insaitjoyball.zhutian.engine.effect

/**
 * 安全地从 extraData 获取 Int
 */
fun Map<String, Any?>?.getInt(key: String, default: Int = 0): Int {
    // Accepts any Number, truncating 3.9 to 3; a null map, missing key or non-number gives
    // default.
    return (this?.get(key) as? Number)?.toInt() ?: default
}

/**
 * 安全地从 extraData 获取 Double
 */
fun Map<String, Any?>?.getDouble(key: String, default: Double = 0.0): Double {
    return (this?.get(key) as? Number)?.toDouble() ?: default
}

/**
 * 安全地从 extraData 获取 String
 */
fun Map<String, Any?>?.getString(key: String, default: String = ""): String {
    // Values that are not strings return default and are not converted.
    return this?.get(key) as? String ?: default
}

/**
 * 安全地从 extraData 获取 Boolean
 */
fun Map<String, Any?>?.getBool(key: String, default: Boolean = false): Boolean {
    return this?.get(key) as? Boolean ?: default
}
