// Stand-in for the vendor's TB ad SDK (com.tb.mob), which no registry serves: it plays no
// video and reaches no ad server. It holds only the members the game calls; init reports success,
// and a reward-video load reports the video cached, shown, its reward verified and then closed,
// in that order, on the main thread, so that the game's own reward path runs.
package com.tb.mob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ads.admob.bean.RewardPosition
import com.tb.mob.bean.Position
import com.tb.mob.config.TbInitConfig
import com.tb.mob.config.TbRewardVideoConfig

object TbManager {

    enum class Orientation { VIDEO_VERTICAL }

    interface IsInitListener {
        fun onSuccess()
        fun onDpSuccess()
        fun onFail(msg: String)
    }

    interface RewardVideoLoadListener {
        fun onFail(msg: String)
        fun onExposure(orderNo: String, position: Position)
        fun onClick()
        fun onClose()
        fun onRewardVideoCached(position: RewardPosition)
        fun onSkippedVideo()
        fun onRewardVerify()
        fun getSDKID(type: Int, codeId: String)
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var orderCount = 0

    fun init(context: Context, config: TbInitConfig, listener: IsInitListener) {
        mainHandler.post { listener.onSuccess() }
    }

    fun loadRewardVideo(config: TbRewardVideoConfig, activity: Activity, listener: RewardVideoLoadListener) {
        val orderNo = "${config.codeId}-${++orderCount}"
        mainHandler.post {
            listener.onRewardVideoCached(RewardPosition(config.codeId))
            listener.onExposure(orderNo, Position(config.codeId))
            listener.onRewardVerify()
            listener.onClose()
        }
    }
}
