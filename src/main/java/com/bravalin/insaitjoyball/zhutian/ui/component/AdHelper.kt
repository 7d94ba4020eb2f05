/*
 * Shows a rewarded video ad through TbManager and turns its callbacks into game rewards and toast
 * messages. showRewardAd checks privacy consent and SDK readiness, finds the host Activity, then
 * loads the ad and passes listener events to the caller's lambdas. showAdWithUi adds a click
 * sound, a guard against repeat taps, reward granting and a 20-second watchdog. An optional
 * AdHelperState shared by both holds the loading and reward flags that the callbacks update.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ads.admob.bean.RewardPosition
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.util.SoundManager
import com.tb.mob.TbManager
import com.tb.mob.bean.Position
import com.tb.mob.config.TbRewardVideoConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "AdHelper"

/**
 * Walks the baseContext chain of ContextWrappers until it reaches an Activity, returning null if
 * the chain ends without one.
 */
fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

fun showRewardAd(
    context: Context,
    userId: String = "player_1",
    onReward: () -> Unit,
    onFail: (msg: String) -> Unit = {},
    onClose: () -> Unit = {},
    adState: AdHelperState? = null
) {
    // No SDK work starts without consent; the caller only gets onFail.
    if (!DaoyouApplication.isPrivacyAgreed(context)) {
        Log.w(TAG, "showRewardAd blocked: privacy not agreed")
        onFail("请先同意隐私政策后再观看广告")
        return
    }
    if (!DaoyouApplication.adSdkInitialized) {
        Log.d(TAG, "showRewardAd waiting for TB init")
        DaoyouApplication.initAdSdkIfNeeded(context)
        // Setting isWatching here makes showAdWithUi ignore repeat taps while the SDK is still
        // starting.
        adState?.isWatching = true

        // Poll every 500 ms until the SDK is ready, giving up after 12 retries
        val handler = Handler(Looper.getMainLooper())
        // The first check runs at 500 ms and each miss reposts while retryCount is 0..11, so the
        // 13th check at about 6500 ms gives up.
        var retryCount = 0
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (DaoyouApplication.adSdkInitialized) {
                    Log.d(TAG, "TB SDK ready after wait, retry reward load")
                    adState?.isWatching = false
                    // Calls this function again from the top, so privacy is checked again before
                    // the load proceeds.
                    showRewardAd(context, userId, onReward, onFail, onClose, adState)
                } else if (retryCount++ < 12) {
                    handler.postDelayed(this, 500)
                } else {
                    Log.e(TAG, "TB SDK init timeout")
                    adState?.isWatching = false
                    onFail("广告服务初始化超时，请稍后再试")
                }
            }
        }, 500)
        // The caller gets this failure at once, while polling goes on and may later play the ad or
        // report a second failure.
        onFail("广告服务启动中，初始化成功后将自动播放")
        return
    }

    val activity = context.findActivity()
    if (activity == null) {
        Log.e(TAG, "showRewardAd failed: Activity not found")
        onFail("无法获取Activity")
        return
    }

    // This flag is cleared by load failure, exposure or close, so it only covers the time before
    // the ad is on screen.
    adState?.isWatching = true

    val config = TbRewardVideoConfig.Builder()
        .codeId("YOUR_TB_REWARD_CODE_ID")
        .userId(userId)
        .callExtraData("daoyou_reward")
        .orientation(TbManager.Orientation.VIDEO_VERTICAL)
        .build()

    Log.d(TAG, "TB reward load start: codeId=YOUR_TB_REWARD_CODE_ID")
    TbManager.loadRewardVideo(config, activity, object : TbManager.RewardVideoLoadListener {
        override fun onFail(msg: String) {
            Log.e(TAG, "TB reward load fail: $msg")
            adState?.isWatching = false
            adState?.errorMessage = msg
            onFail(msg)
        }

        override fun onExposure(orderNo: String, position: Position) {
            Log.d(TAG, "TB reward exposure: orderNo=$orderNo")
            // Clearing the flag on exposure stops the 20-second watchdog in showAdWithUi from
            // reporting a timeout while the ad plays.
            adState?.isWatching = false
        }

        override fun onClick() {
            Log.d(TAG, "TB reward clicked")
        }

        override fun onClose() {
            // This value is only logged; whether a reward toast appears depends on the caller's
            // own flag.
            val rewardGranted = adState?.rewardGranted == true
            Log.d(TAG, "TB reward closed: rewardGranted=$rewardGranted")
            adState?.isWatching = false
            onClose()
        }

        override fun onRewardVideoCached(position: RewardPosition) {
            Log.d(TAG, "TB reward video cached")
        }

        override fun onSkippedVideo() {
            Log.d(TAG, "TB reward skipped")
        }

        override fun onRewardVerify() {
            Log.d(TAG, "TB reward verified")
            // Setting this flag keeps the watchdog quiet even if isWatching is still true.
            adState?.rewardGranted = true
            onReward()
        }

        override fun getSDKID(type: Int, codeId: String) {
            Log.d(TAG, "TB reward SDK selected: id=$type name=$codeId")
        }
    })
}

@Composable
fun rememberAdHelperState(): AdHelperState {
    // Remembering the state keeps the same flags across recompositions.
    return remember { AdHelperState() }
}

fun showAdWithUi(
    context: Context,
    toastState: InkToastState,
    scope: CoroutineScope,
    locationName: String,
    onReward: () -> Unit,
    adState: AdHelperState? = null
) {
    SoundManager.playClick()

    // A tap during loading only shows an info toast and starts no second load.
    if (adState?.isWatching == true) {
        Log.d(TAG, "showAdWithUi ignored: reward ad is already loading")
        scope.launch {
            toastState.show("广告正在加载中，请稍候", InkToastType.INFO, scope)
        }
        return
    }

    // onClose reads this local flag to decide whether to warn about an unfinished view, and then
    // reset clears the shared state.
    var rewarded = false
    showRewardAd(
        context = context,
        onReward = {
            rewarded = true
            scope.launch {
                val reward = XianyuanManager.grantAdReward(context)
                onReward()
                // A grant of 15 shows a bonus of +5. A grant of 10 or less adds no bonus text.
                val boostMsg = if (reward > 10L) " (含加成+${reward - 10})" else ""
                toastState.show("仙缘降临！${locationName}奖励已发放 | 仙缘+$reward$boostMsg", InkToastType.SUCCESS, scope)
            }
        },
        onFail = { msg ->
            scope.launch {
                toastState.show("广告加载失败：$msg", InkToastType.ERROR, scope)
            }
        },
        onClose = {
            if (!rewarded) {
                scope.launch {
                    toastState.show("未完整观看广告，无奖励", InkToastType.WARNING, scope)
                }
            }
            adState?.reset()
        },
        adState = adState
    )

    if (adState != null) {
        scope.launch {
            delay(20_000)
            // This fires only if adState was passed and, after 20 s, the ad has neither appeared
            // nor been rewarded.
            if (adState.isWatching && !adState.rewardGranted) {
                Log.e(TAG, "TB reward load timeout")
                adState.isWatching = false
                adState.errorMessage = "广告加载超时"
                toastState.show("广告加载超时，请稍后再试", InkToastType.ERROR, scope)
            }
        }
    }
}
