/*
 * Gson type token keeping List<SpiritBeast> past erasure for deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

class BreakthroughBuffBeastsType : TypeToken<List<SpiritBeast>>()
