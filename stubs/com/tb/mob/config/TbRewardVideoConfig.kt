// Stand-in for the vendor's TB ad SDK (com.tb.mob.config): the reward-video request the game builds.
package com.tb.mob.config

import com.tb.mob.TbManager

class TbRewardVideoConfig private constructor(
    val codeId: String,
    val userId: String,
    val callExtraData: String,
    val orientation: TbManager.Orientation,
) {
    class Builder {
        private var codeId = ""
        private var userId = ""
        private var callExtraData = ""
        private var orientation = TbManager.Orientation.VIDEO_VERTICAL
        fun codeId(value: String) = apply { codeId = value }
        fun userId(value: String) = apply { userId = value }
        fun callExtraData(value: String) = apply { callExtraData = value }
        fun orientation(value: TbManager.Orientation) = apply { orientation = value }
        fun build() = TbRewardVideoConfig(codeId, userId, callExtraData, orientation)
    }
}
