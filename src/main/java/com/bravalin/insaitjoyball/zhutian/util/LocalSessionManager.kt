/*
 * Keeps one session id in private SharedPreferences; init must run first, or every accessor throws
 * IllegalStateException.
 */
package com.bravalin.insaitjoyball.zhutian.util

import android.content.Context
import android.content.SharedPreferences

object LocalSessionManager {
    private const val PREFS_NAME = "daoyou_local_session"
    private const val KEY_SESSION = "session_id"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun requirePrefs(): SharedPreferences {
        return prefs ?: throw IllegalStateException("LocalSessionManager not initialized.")
    }

    /**
     * Writes use apply, so they reach disk asynchronously; assigning null removes the key, as
     * clearSession does.
     */
    var sessionId: String?
        get() = requirePrefs().getString(KEY_SESSION, null)
        set(value) = requirePrefs().edit().putString(KEY_SESSION, value).apply()

    /**
     * A stored but blank id, such as a single space, counts as logged out.
     */
    val isLoggedIn: Boolean
        get() = !sessionId.isNullOrBlank()

    fun saveSession(id: String) {
        sessionId = id
    }

    fun clearSession() {
        requirePrefs().edit().remove(KEY_SESSION).apply()
    }
}
