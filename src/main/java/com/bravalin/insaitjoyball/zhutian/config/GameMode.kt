package com.bravalin.insaitjoyball.zhutian.config

/**
 * 纯单机游戏模式配置
 */
object GameMode {
    /** 是否要求登录才能进入游戏 */
    const val REQUIRE_LOGIN = false
    
    /** 是否启用在线/多人功能 */
    const val ONLINE_ENABLED = false
    
    /** 是否显示在线功能 */
    const val SHOW_ONLINE_FEATURES = false
}
