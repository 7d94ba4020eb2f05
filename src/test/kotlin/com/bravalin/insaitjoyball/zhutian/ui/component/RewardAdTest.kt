/*
 * Drives showAdWithUi on a Robolectric activity. A watched ad is expected to run its reward
 * callback, credit points through XianyuanManager and report through InkToastState. An ad started
 * before privacy agreement is expected to do none of this. The activity, toast state and reward
 * counter belong to the test instance and are fresh for each test.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import android.os.Looper
import androidx.activity.ComponentActivity
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val toast = InkToastState()
    private var rewards = 0

    private fun watchAd() {
        // A main-dispatcher scope and a new AdHelperState on each call; the main looper is then
        // advanced two seconds so the ad flow's posted work finishes before the assertions.
        showAdWithUi(activity, toast, CoroutineScope(Dispatchers.Main), "test", { rewards++ }, AdHelperState())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun watchedAdGrantsXianyuanAndRunsTheRewardOnce() {
        // Privacy must be agreed before watching; the second test shows the refusal without it.
        DaoyouApplication.setPrivacyAgreed(activity)
        watchAd()
        assertEquals(1, rewards)
        // First ad of the day: 30 points.
        assertEquals(30L, XianyuanManager.getPoints(activity))
        assertTrue(toast.message, toast.message.startsWith("仙缘降临"))
        watchAd()
        assertEquals(2, rewards)
        // The second ad of the day adds 10, for a balance of 40.
        assertEquals(40L, XianyuanManager.getPoints(activity))
        // The toast shows the points this ad granted, not the balance.
        assertEquals("仙缘降临！test奖励已发放 | 仙缘+10", toast.message)
    }

    @Test
    fun adBeforePrivacyAgreementIsRefused() {
        // No setPrivacyAgreed call here, so no reward runs, no points are credited, and the toast
        // names the missing agreement.
        watchAd()
        assertEquals(0, rewards)
        assertEquals(0L, XianyuanManager.getPoints(activity))
        assertEquals("广告加载失败：请先同意隐私政策后再观看广告", toast.message)
    }
}
