/*
 * Keeps the List<Technique> element type at runtime for Gson deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.google.gson.reflect.TypeToken

private class TechniqueListToken : TypeToken<List<Technique>>()
