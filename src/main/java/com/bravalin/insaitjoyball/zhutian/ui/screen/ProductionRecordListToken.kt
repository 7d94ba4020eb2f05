package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.google.gson.reflect.TypeToken

/** Gson 反序列化生产记录列表所用的类型 */
typealias ProductionRecordListToken = TypeToken<List<ProductionRecord>>
