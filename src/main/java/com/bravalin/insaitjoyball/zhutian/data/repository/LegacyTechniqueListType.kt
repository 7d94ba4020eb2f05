package com.bravalin.insaitjoyball.zhutian.data.repository

import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.google.gson.reflect.TypeToken

// Gson type token for a legacy JSON list of techniques.
class LegacyTechniqueListType : TypeToken<List<Technique>>()
