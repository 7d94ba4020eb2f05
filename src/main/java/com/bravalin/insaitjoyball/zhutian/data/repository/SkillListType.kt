package com.bravalin.insaitjoyball.zhutian.data.repository

import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.google.gson.reflect.TypeToken

// Gson type token for a JSON list of skills in the old format.
class SkillListType : TypeToken<List<Skill>>()
