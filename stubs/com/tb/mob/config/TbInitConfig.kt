// Stand-in for the vendor's TB ad SDK (com.tb.mob.config): the init settings the game builds.
package com.tb.mob.config

class TbInitConfig private constructor(val appId: String) {
    class Builder {
        private var appId = ""
        fun appId(value: String) = apply { appId = value }
        fun build() = TbInitConfig(appId)
    }
}
