package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.google.gson.reflect.TypeToken

/** GSON 类型辅助 */
class CurrentBuffsTypeToken2 : TypeToken<List<Map<String, Any>>>()
