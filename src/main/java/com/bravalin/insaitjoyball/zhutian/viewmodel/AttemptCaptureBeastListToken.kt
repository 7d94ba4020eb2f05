package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

/** Gson TypeToken helpers */
private class AttemptCaptureBeastListToken : TypeToken<List<SpiritBeast>>()
