/*
 * Gson TypeToken subclass that keeps the List<SpiritBeast> generic type at runtime.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.google.gson.reflect.TypeToken

class CaptureBeastType : TypeToken<List<SpiritBeast>>()
