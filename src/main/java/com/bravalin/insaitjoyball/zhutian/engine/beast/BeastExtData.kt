package com.bravalin.insaitjoyball.zhutian.engine.beast

import com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData

/** 灵兽扩展数据：SharedPreferences "extended_data" 中按灵兽 id 存的 BeastExtendedData */
typealias BeastExtData = BeastExtendedData
