package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData
import com.google.gson.reflect.TypeToken

// Gson TypeToken helper for Map<String, BeastExtendedData>
class BeastExtendedMapToken internal constructor() : TypeToken<Map<String, BeastExtendedData>>()
