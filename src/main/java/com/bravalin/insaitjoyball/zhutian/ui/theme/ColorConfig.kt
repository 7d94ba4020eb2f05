/*
 * Persists the chosen colour preset key in private "color_settings" preferences.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import android.content.Context

object ColorConfig {

    private const val PREFS_NAME = "color_settings"
    private const val KEY_PRESET = "color_preset"

    /**
     * The key is returned unvalidated. colorPresetByKey absorbs unknown values, and apply() saves
     * asynchronously.
     */
    fun getPresetKey(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_PRESET, "xuanpaper") ?: "xuanpaper"
    }

    fun setPresetKey(context: Context, key: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_PRESET, key).apply()
    }
}
