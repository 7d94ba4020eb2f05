/*
 * Gson type token that keeps the generic type Set<SpiritBeastSpecies> for deserializing that set.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.google.gson.reflect.TypeToken

private class DiscoveredSpeciesType : TypeToken<Set<SpiritBeastSpecies>>()
