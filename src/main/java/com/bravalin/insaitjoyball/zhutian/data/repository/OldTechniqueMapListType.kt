package com.bravalin.insaitjoyball.zhutian.data.repository

import com.google.gson.reflect.TypeToken

// Gson type token for old technique JSON read as a list of raw maps.
class OldTechniqueMapListType : TypeToken<List<Map<String, Any>>>()
