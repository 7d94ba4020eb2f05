/*
 * Keeps the List<SpiritBeast> element type at runtime for Gson deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

private class PlayerBeastListToken : TypeToken<List<SpiritBeast>>()
