package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel

/*
 * State readers and writers for the character creation form values, plus the
 * handlers that apply a boost and submit the finished character.
 */

internal fun readNameState(state: MutableState<String>): String {
    return state.value
}

internal fun readGenderState(state: MutableState<GenderType>): GenderType {
    return state.value
}

private fun readRootsState(state: MutableState<List<SpiritualRoot>>): List<SpiritualRoot> {
    return state.value
}

private fun readFatesState(state: MutableState<List<PreHeavenFate>>): List<PreHeavenFate> {
    return state.value
}

private fun readFlagState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSlotState(state: MutableState<Int>): Int {
    return state.value
}

private fun writeSlotState(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readOriginState(state: MutableState<OriginOption?>): OriginOption? {
    return state.value
}

private fun readPersonalityState(state: MutableState<PersonalityOption?>): PersonalityOption? {
    return state.value
}

private fun readBoostState(state: MutableState<Int>): Int {
    return state.value
}

private fun writeBoostState(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readCountState(state: MutableState<Int>): Int {
    return state.value
}

private fun writeCountState(state: MutableState<Int>, value: Int) {
    state.value = value
}

// Sets the boost to 10, increments the use count and persists the new count.
private fun applyBoost(
    prefs: SharedPreferences,
    boostedState: MutableState<Int>,
    boostCountState: MutableState<Int>
) {
    // The boost is always set to 10, not added to, so repeated calls do not stack, though each one
    // still raises the count.
    writeBoostState(boostedState, 10)
    // The new count comes from the in-memory state, not from prefs: a state holding 2 stores 3.
    val count = readCountState(boostCountState) + 1
    writeCountState(boostCountState, count)
    // apply() updates the in-memory prefs at once and writes to disk in the background, so the
    // count persists without blocking.
    prefs.edit().putInt("\u4ed9\u7f18\u52a0\u6301_count", count).apply()
}

// Does nothing until both an origin and a personality are selected.
private fun submitCharacter(
    viewModel: GameViewModel,
    originState: MutableState<OriginOption?>,
    personalityState: MutableState<PersonalityOption?>,
    nameState: MutableState<String>,
    genderState: MutableState<GenderType>,
    rootsState: MutableState<List<SpiritualRoot>>,
    fatesState: MutableState<List<PreHeavenFate>>
) {
    // Either selection missing makes this return silently, with no character created.
    val origin = readOriginState(originState) ?: return
    val personality = readPersonalityState(personalityState) ?: return
    // Arguments are positional, so their order must match createCharacter; spirit stones and items
    // come only from the origin.
    viewModel.createCharacter(
        readNameState(nameState),
        readGenderState(genderState),
        readRootsState(rootsState),
        readFatesState(fatesState),
        origin.name,
        personality.name,
        origin.extraSpiritStones,
        origin.extraItems
    )
}
