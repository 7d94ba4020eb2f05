package com.bravalin.insaitjoyball.zhutian.ui.theme

import android.content.Context

object ColorConfig {

    private const val PREFS_NAME = "color_settings"
    private const val KEY_PRESET = "color_preset"

    fun getPresetKey(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key yields "xuanpaper"; the elvis fallback only satisfies getString's nullable
        // return type.
        return prefs.getString(KEY_PRESET, "xuanpaper") ?: "xuanpaper"
    }

    fun setPresetKey(context: Context, key: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_PRESET, key).apply()
    }

    /** 按 key 查找预设；与 colorPresetByKey 不同，未知 key 返回 null */
    fun getDarkPresetByKey(key: String): ColorPreset? = availableColorPresets.firstOrNull { it.key == key }

    /** 保存预设 key 并立即应用到 InkColors */
    fun applyPreset(context: Context, preset: ColorPreset) {
        setPresetKey(context, preset.key)
        InkColors.applyPreset(preset)
    }
}
