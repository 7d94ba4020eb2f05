/*
 * Gson type token that keeps List<PreHeavenFate> past erasure for deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.google.gson.reflect.TypeToken

class ActiveCultivatorPreHeavenFatesType : TypeToken<List<PreHeavenFate>>()
