/*
 * Checks, against real Robolectric shared preferences, that OfflineProgress keeps per-day and
 * per-week counters and drops keys stamped with a past day or week. It also checks that
 * OfflineBalance splits offline yield into separate sources. Each progress test first writes a
 * stale key straight into "offline_daily" or "offline_weekly" and only then builds
 * OfflineProgress, so the seeding must come before the constructor call.
 */
package com.bravalin.insaitjoyball.zhutian.progress

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.config.OfflineBalance
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineProgressTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun dailyCountersCountTodayOnlyAndExpiredEntriesAreDropped() {
        val daily = context.getSharedPreferences("offline_daily", Context.MODE_PRIVATE)
        // A key with a long-past date suffix; the test expects it to be neither counted today nor
        // kept in the file.
        daily.edit().putInt("arena_pk_20200101", 4).commit()

        val progress = OfflineProgress(context)
        assertEquals(0, progress.getDaily("arena_pk"))
        assertEquals(2, progress.incrementDaily("arena_pk", 2))
        // A second instance reads the same 2, so the count is persisted rather than held in one
        // object's memory.
        assertEquals(2, OfflineProgress(context).getDaily("arena_pk"))
        assertFalse(daily.contains("arena_pk_20200101"))

        // A lower value (1) leaves the stored 2 in place and returns it, so setDailyMax does not
        // lower the count.
        assertEquals(2, progress.setDailyMax("arena_pk", 1))
        // The first mark of the day returns true and a repeat on the same day returns false.
        assertTrue(progress.markDailyOnce("sign_in"))
        assertFalse(progress.markDailyOnce("sign_in"))
        assertEquals(3, progress.incrementWeekly("sect_contribution", 3))
        assertEquals(3, progress.getWeekly("sect_contribution"))
    }

    @Test
    fun weeklyTaskCountRisesOncePerTaskPerDayAndOldWeeksExpire() {
        val weekly = context.getSharedPreferences("offline_weekly", Context.MODE_PRIVATE)
        weekly.edit().putInt("daily_tasks_done_2020-W01", 9).commit()

        val progress = OfflineProgress(context)
        // The stale week key is expected to be gone right after construction, before any other
        // call.
        assertFalse(weekly.contains("daily_tasks_done_2020-W01"))
        progress.recordDailyTaskCompletion("sign")
        progress.recordDailyTaskCompletion("sign")
        progress.recordDailyTaskCompletion("pk")
        // Three completions over two distinct task ids give 2, because the repeated "sign" adds
        // nothing the same day.
        assertEquals(2, progress.getWeekly("daily_tasks_done"))
    }

    @Test
    fun offlineYieldSumsSourcesForTheHoursAway() {
        // ZHU_JI, 12 hours away, with a level 1 sect building and an artifact: the sums over all
        // returned sources are expected to be 124 stones and 402 exp.
        val yields = OfflineBalance.offlineYieldBreakdown(RealmType.ZHU_JI, 12, sectBuildingLevel = 1, hasArtifact = true)
        assertEquals(124, yields.sumOf { it.spiritStones })
        assertEquals(402, yields.sumOf { it.exp })
        // With the optional arguments left out, 30 hours yields two sources, of 100 and 30 stones.
        assertEquals(listOf(100, 30), OfflineBalance.offlineYieldBreakdown(RealmType.LIAN_QI, 30).map { it.spiritStones })
        // Negative hours away give an empty list rather than negative yields.
        assertTrue(OfflineBalance.offlineYieldBreakdown(RealmType.LIAN_QI, -5).isEmpty())
    }
}
