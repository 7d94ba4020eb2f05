/*
 * Gson type token that keeps the generic type List<SpiritBeast> for deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

private class BeastListType : TypeToken<List<SpiritBeast>>()
