/*
 * Stores the global font scale and font scheme key in private "font_settings" preferences.
 * getFontKey migrates an older boolean "use default font" flag only when reading, and it never
 * writes the migrated value back. The old flag therefore stays in storage, but it stops mattering
 * once setFontKey stores a key, because a stored key always wins. The deprecated boolean accessors
 * are thin wrappers over the key methods.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import android.content.Context

/**
 * 全局字体缩放配置。
 */
object FontScaleConfig {
    private const val PREFS_NAME = "font_settings"
    private const val KEY_SCALE = "font_scale"
    private const val KEY_FONT_KEY = "font_key"

    /** @deprecated 改用 KEY_FONT_KEY */
    @Deprecated("改用 KEY_FONT_KEY")
    private const val KEY_USE_DEFAULT_FONT = "use_default_font"

    /** 字体缩放比例，默认 1.0 */
    fun getScale(context: Context): Float {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getFloat(KEY_SCALE, 1.0f)
    }

    /**
     * No range is enforced, so whatever value is passed, including zero or a negative number, is
     * saved as is and returned by getScale. apply() writes asynchronously.
     */
    fun setScale(context: Context, scale: Float) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putFloat(KEY_SCALE, scale).apply()
    }

    /**
     * 字体方案 key。
     * 迁移兼容：旧的 useDefaultFont=true → "system"，false → "zhucaidan"
     */
    fun getFontKey(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Any stored string, even an empty one, is returned unchanged. The legacy flag is
        // consulted only when no key has ever been saved.
        val stored = prefs.getString(KEY_FONT_KEY, null)
        if (stored != null) return stored
        // 旧版迁移：useDefaultFont=true → "system"，false/不存在 → "zhucaidan"
        val oldUseDefault = prefs.getBoolean(KEY_USE_DEFAULT_FONT, false)
        // Old flag true gives "system"; false or absent gives "zhucaidan". With nothing stored at
        // all, the result is therefore "zhucaidan".
        return if (oldUseDefault) "system" else "zhucaidan"
    }

    fun setFontKey(context: Context, key: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_FONT_KEY, key).apply()
    }

    // ─── 兼容旧 API（委托给新 key 字段）────────────────────────────────────────

    /** @deprecated 改用 getFontKey / setFontKey */
    @Deprecated("改用 getFontKey / setFontKey")
    fun getUseDefaultFont(context: Context): Boolean = getFontKey(context) == "system"

    /** @deprecated 改用 setFontKey */
    @Deprecated("改用 setFontKey")
    fun setUseDefaultFont(context: Context, useDefault: Boolean) {
        // This mapping is lossy. getUseDefaultFont reports true only for "system", so any other
        // scheme key reads as false, and calling this with false overwrites that scheme with
        // "zhucaidan".
        setFontKey(context, if (useDefault) "system" else "zhucaidan")
    }
}
