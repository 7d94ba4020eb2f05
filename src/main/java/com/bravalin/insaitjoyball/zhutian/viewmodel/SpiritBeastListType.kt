package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

/** 灵兽列表类型（Gson反序列化 TypeToken for List<SpiritBeast>） */
class SpiritBeastListType : TypeToken<List<SpiritBeast>>()
