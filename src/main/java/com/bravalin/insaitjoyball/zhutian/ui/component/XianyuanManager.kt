/*
 * Keeps a points balance and daily counters in one private SharedPreferences file, reading it on
 * each call with nothing cached in memory here. grantAdReward works out the day's ad count and a
 * streak from the stored last ad date, then credits points through addPoints. The day-scoped
 * readers compare against today's yyyyMMdd string, so counts saved on earlier days read as zero.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import android.content.Context

object XianyuanManager {
    private const val PREFS_NAME = "xianyuan_points"
    private const val KEY_POINTS = "xianyuan_total"
    private const val KEY_DAILY_AD_COUNT = "daily_ad_count"
    private const val KEY_LAST_AD_DATE = "last_ad_date"
    private const val KEY_STREAK_DAYS = "streak_days"

    fun getPoints(context: Context): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getLong(KEY_POINTS, 0L)
    }

    /**
     * This reads, adds and writes back with no lock and no sign check, so a negative amount lowers
     * the total. apply() updates the in-memory value at once and writes to disk in the background.
     */
    fun addPoints(context: Context, amount: Long): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val total = prefs.getLong(KEY_POINTS, 0L) + amount
        prefs.edit().putLong(KEY_POINTS, total).apply()
        return total
    }

    fun spendPoints(context: Context, amount: Long): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val total = prefs.getLong(KEY_POINTS, 0L)
        // Spending exactly the balance is allowed and leaves zero; a shortfall returns false and
        // writes nothing.
        if (total < amount) return false
        prefs.edit().putLong(KEY_POINTS, total - amount).apply()
        return true
    }

    fun grantAdReward(context: Context): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val lastAdDate = prefs.getString(KEY_LAST_AD_DATE, "")
        // A count stored under an earlier date is ignored, so the first ad of a new day sees 0.
        val todayCount = if (lastAdDate == today) prefs.getInt(KEY_DAILY_AD_COUNT, 0) else 0

        // 每日首次观看 +30，非首次 +10
        val baseReward = if (todayCount == 0) 30L else 10L

        // 连续7天：第7天 +100
        val yesterday = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
            .format(java.util.Date(System.currentTimeMillis() - 86400000))
        val streak = prefs.getInt(KEY_STREAK_DAYS, 0)
        // The streak is kept only if the last ad was yesterday or today. Yesterday here means now
        // minus 24 hours, formatted in the device time zone.
        val newStreak = if (lastAdDate == yesterday || lastAdDate == today) streak else 0
        val finalStreak = if (todayCount == 0) (newStreak + 1) else newStreak
        var bonus = 0L
        // Example: with a streak of 6, a last ad yesterday and the first ad today, finalStreak is
        // 7. That gives a bonus of 100 and a reward of 130, and the streak restarts at 0. Later
        // ads that day earn 10 and leave the streak alone.
        if (finalStreak >= 7 && todayCount == 0) {
            bonus = 100L
            prefs.edit().putInt(KEY_STREAK_DAYS, 0).apply()
        } else if (todayCount == 0) {
            prefs.edit().putInt(KEY_STREAK_DAYS, finalStreak).apply()
        }

        prefs.edit()
            .putString(KEY_LAST_AD_DATE, today)
            .putInt(KEY_DAILY_AD_COUNT, todayCount + 1)
            .apply()

        // Returns the points granted, not the new balance that addPoints returns.
        return (baseReward + bonus).also { addPoints(context, it) }
    }

    fun getDailyAdCount(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val lastDate = prefs.getString(KEY_LAST_AD_DATE, "")
        return if (lastDate == today) prefs.getInt(KEY_DAILY_AD_COUNT, 0) else 0
    }

    /**
     * No date check is made, so a lapsed streak still shows until the next grant resets it.
     */
    fun getStreakDays(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_STREAK_DAYS, 0)
    }

    // 商店每日购买次数管理
    private const val KEY_DAILY_SHOP_PREFIX = "shop_bought_"

    fun getShopDailyBought(context: Context, itemId: String): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        // One key per item per day, so counts restart daily; nothing here removes keys from past
        // days.
        return prefs.getInt("${KEY_DAILY_SHOP_PREFIX}${itemId}_$today", 0)
    }

    fun incrementShopBought(context: Context, itemId: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val key = "${KEY_DAILY_SHOP_PREFIX}${itemId}_$today"
        val current = prefs.getInt(key, 0)
        prefs.edit().putInt(key, current + 1).apply()
    }
}
