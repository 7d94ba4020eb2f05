package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

// Gson TypeToken helper for List<SpiritBeast>
class SpiritBeastListToken internal constructor() : TypeToken<List<SpiritBeast>>()
