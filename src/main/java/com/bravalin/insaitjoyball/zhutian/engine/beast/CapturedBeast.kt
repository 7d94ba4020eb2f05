package com.bravalin.insaitjoyball.zhutian.engine.beast

/** 已捕获的灵兽：SharedPreferences "captured_beasts" 中存的就是 SpiritBeast 列表 */
typealias CapturedBeast = SpiritBeast
