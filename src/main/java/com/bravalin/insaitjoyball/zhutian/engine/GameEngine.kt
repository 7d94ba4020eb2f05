/*
 * Holds one compile-time constant: the preferences file name for engine state.
 */
package com.bravalin.insaitjoyball.zhutian.engine

/** 游戏引擎共用存储：宗门等级、贡献、库存（stock_*）与建筑（bld_*）所在的 SharedPreferences */
object GameEngine {
    const val PREFS_NAME = "offline_sect"
}
