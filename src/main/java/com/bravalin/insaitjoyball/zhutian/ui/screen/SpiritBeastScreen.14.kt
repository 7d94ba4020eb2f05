package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies

// ── State getter helpers (for State delegation) ───────────────────────────

private fun realmFromState(realm: State<RealmType>): RealmType = realm.value

/**
 * Reading value records a snapshot read, so a composable calling this recomposes whenever the map
 * is replaced.
 */
private fun extendedDataFromState(data: State<Map<String, BeastExtendedData>>): Map<String, BeastExtendedData> = data.value

// ── State setter helpers (for MutableState delegation) ─────────────────────

private fun setSelectedBeast(state: MutableState<SpiritBeast?>, value: SpiritBeast?) { state.value = value }
private fun setSelectedSpecies(state: MutableState<SpiritBeastSpecies?>, value: SpiritBeastSpecies?) { state.value = value }
/**
 * Each breeding slot has its own state; setting one never changes the other, and null empties that
 * slot.
 */
private fun setBreedingSelection1(state: MutableState<SpiritBeast?>, value: SpiritBeast?) { state.value = value }
private fun setBreedingSelection2(state: MutableState<SpiritBeast?>, value: SpiritBeast?) { state.value = value }
