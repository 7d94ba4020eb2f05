/*
 * Gson type token describing CaveGrid, for passing to typed deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid
import com.google.gson.reflect.TypeToken

class CaveBonusGridType : TypeToken<CaveGrid>()
