/*
 * Supplies a Gson type token so lists of SpiritBeast deserialize with their element type.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

internal class CapturedBeastListType : TypeToken<List<SpiritBeast>>()
