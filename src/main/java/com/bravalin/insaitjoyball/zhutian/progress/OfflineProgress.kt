/*
 * Keeps day- and week-scoped counters, flags and event sets for offline play, stored in
 * app-private SharedPreferences files, with no server calls. Each daily read or write appends
 * todayKey() to the caller's key, and each weekly one appends weekKey(), so a new day or week
 * starts from fresh keys instead of resetting old ones. Every construction first runs
 * cleanupExpired(), which removes stale dated keys. A third file holds plain long values that
 * carry no date suffix and are never cleaned.
 */
package com.bravalin.insaitjoyball.zhutian.progress

import android.content.Context

/**
 * Tracks offline-only progression (daily/weekly counters) without any server calls.
 */
class OfflineProgress(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Daily entries use "<key>_yyyyMMdd" names; ints, booleans and event string sets all share
     * this file.
     */
    private val daily = appContext.getSharedPreferences("offline_daily", Context.MODE_PRIVATE)
    /**
     * Weekly entries use "<key>_YYYY-Www" names, as built by weekKey().
     */
    private val weekly = appContext.getSharedPreferences("offline_weekly", Context.MODE_PRIVATE)
    private val global = appContext.getSharedPreferences("offline_progress", Context.MODE_PRIVATE)

    init {
        cleanupExpired()
    }

    /**
     * Scans each file once. Edits are batched in a single editor per file and committed with
     * apply() at the end.
     */
    private fun cleanupExpired() {
        val today = todayKey()
        val thisWeek = weekKey()
        val dailyEditor = daily.edit()
        daily.all.keys.forEach { key ->
            val suffix = key.split("_").lastOrNull()
            if (suffix != null && suffix.length == 8 && suffix != today) {
                // Unparseable suffixes are left untouched; only entries older than a week are dropped
                try {
                    val oldDate = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).parse(suffix)
                    val cur = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).parse(today)
                    // An entry must be more than 7×24h in milliseconds older than today to go. If
                    // today is 20240110, then 20240103 (exactly 7 days) is kept and 20240102 is
                    // removed.
                    if (oldDate != null && cur != null && cur.time - oldDate.time > 7L * 24 * 3600 * 1000) {
                        dailyEditor.remove(key)
                    }
                } catch (_: Exception) {
                }
            }
        }
        dailyEditor.apply()

        val weeklyEditor = weekly.edit()
        val pattern = Regex("""(\d{4})-W(\d{2})""")
        weekly.all.keys.forEach { key ->
            val match = pattern.find(key)?.value
            if (match != null && match != thisWeek) {
                // In a match like "2024-W05", characters 0–3 are the year and 6–7 are the week
                // number.
                val year = match.substring(0, 4).toIntOrNull() ?: return@forEach
                val week = match.substring(6, 8).toIntOrNull() ?: return@forEach
                val now = java.util.Calendar.getInstance()
                val nowYear = now.get(java.util.Calendar.YEAR)
                val nowWeek = now.get(java.util.Calendar.WEEK_OF_YEAR)
                // Same-year entries are kept when they are at most 4 weeks back. With now at week
                // 10, week 6 stays and week 5 is removed. Entries from an earlier year are always
                // removed, and later years are always kept.
                val keep = (year > nowYear) || (year == nowYear && (nowWeek - week) <= 4)
                if (!keep) weeklyEditor.remove(key)
            }
        }
        weeklyEditor.apply()
    }

    fun todayKey(): String =
        java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())

    /**
     * WEEK_OF_YEAR comes from the default-locale Calendar. The result is zero-padded, for example
     * "2024-W05".
     */
    fun weekKey(): String {
        val calendar = java.util.Calendar.getInstance()
        val year = calendar.get(java.util.Calendar.YEAR)
        val week = calendar.get(java.util.Calendar.WEEK_OF_YEAR)
        val isFirstWeek = calendar.get(java.util.Calendar.DAY_OF_YEAR) <= 7
        // Early-January days that still fall in the last week belong to the previous year,
        // and late-December days that fall in week 1 belong to the next year
        val correctedYear = if (isFirstWeek && week > 50) year - 1
            else if (week == 1 && calendar.get(java.util.Calendar.MONTH) == java.util.Calendar.DECEMBER) year + 1
            else year
        return "$correctedYear-W${String.format(java.util.Locale.US, "%02d", week)}"
    }

    fun getDaily(key: String): Int = daily.getInt("${key}_${todayKey()}", 0)

    fun getWeekly(key: String): Int = weekly.getInt("${key}_${weekKey()}", 0)

    /**
     * This is a read-then-write of the current day's value. It returns the new total, so callers
     * need no second read.
     */
    fun incrementDaily(key: String, amount: Int = 1): Int {
        val finalKey = "${key}_${todayKey()}"
        val newValue = daily.getInt(finalKey, 0) + amount
        daily.edit().putInt(finalKey, newValue).apply()
        return newValue
    }

    fun incrementWeekly(key: String, amount: Int = 1): Int {
        val finalKey = "${key}_${weekKey()}"
        val newValue = weekly.getInt(finalKey, 0) + amount
        weekly.edit().putInt(finalKey, newValue).apply()
        return newValue
    }

    /**
     * This only ever raises the value: with 5 stored, passing 3 leaves 5 and returns 5.
     */
    fun setDailyMax(key: String, value: Int): Int {
        val finalKey = "${key}_${todayKey()}"
        val newValue = maxOf(daily.getInt(finalKey, 0), value)
        daily.edit().putInt(finalKey, newValue).apply()
        return newValue
    }

    fun setDailyValue(key: String, value: Int): Int {
        val finalKey = "${key}_${todayKey()}"
        // Negative input is stored as 0.
        val newValue = value.coerceAtLeast(0)
        daily.edit().putInt(finalKey, newValue).apply()
        return newValue
    }

    /**
     * Returns true only on the first call for this key on a given day, which makes it usable as a
     * once-per-day gate.
     */
    fun markDailyOnce(key: String): Boolean {
        val finalKey = "${key}_${todayKey()}"
        if (daily.getBoolean(finalKey, false)) return false
        daily.edit().putBoolean(finalKey, true).apply()
        return true
    }

    fun wasDailyMarked(key: String): Boolean =
        daily.getBoolean("${key}_${todayKey()}", false)

    fun getLong(key: String, defaultValue: Long = 0): Long = global.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) {
        global.edit().putLong(key, value).apply()
    }

    fun markEvent(eventId: String) {
        val finalKey = "event_${todayKey()}"
        // The stored set is copied before adding, because Android's SharedPreferences forbids
        // modifying the instance it returns.
        val set = daily.getStringSet(finalKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        set.add(eventId)
        daily.edit().putStringSet(finalKey, set).apply()
    }

    fun wasEventMarked(eventId: String): Boolean {
        val set = daily.getStringSet("event_${todayKey()}", emptySet())
        return set?.contains(eventId) == true
    }

    fun getTodayEvents(): Set<String> {
        return daily.getStringSet("event_${todayKey()}", emptySet()) ?: emptySet()
    }

    /**
     * Repeat completions of the same task on one day do not raise the weekly "daily_tasks_done"
     * count that UnlockRules reads.
     */
    fun recordDailyTaskCompletion(taskId: String) {
        if (markDailyOnce("done_task_$taskId")) {
            incrementWeekly("daily_tasks_done")
        }
    }
}
