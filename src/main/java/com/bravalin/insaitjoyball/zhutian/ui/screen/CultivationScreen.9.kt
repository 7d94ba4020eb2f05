package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationBonuses
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData

// State readers and writers used by the cultivation screen composables.
private fun readCultivator(state: State<CultivatorData>): CultivatorData = state.value

/**
 * Reading value inside a composable subscribes the caller to this state, so it recomposes when the
 * state changes. Null passes through unchanged.
 */
private fun readCultivationResult(state: State<CultivationResult?>): CultivationResult? = state.value

private fun readBreakthroughResult(state: State<BreakthroughResult?>): BreakthroughResult? = state.value

private fun readFlag(state: State<Boolean>): Boolean = state.value

private fun readString(state: State<String>): String = state.value

/**
 * Assigning value makes composables that read this state recompose with the new string.
 */
private fun writeString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readFloat(state: State<Float>): Float = state.value

private fun readBonuses(state: State<CultivationBonuses>): CultivationBonuses = state.value

private fun readOtherFlag(state: State<Boolean>): Boolean = state.value

/**
 * Null is returned as is, and callers decide what it means.
 */
private fun readNullableLong(state: State<Long?>): Long? = state.value

private fun readRealm(state: State<RealmType>): RealmType = state.value

private fun readFloatSecond(state: State<Float>): Float = state.value

private fun readFloatThird(state: State<Float>): Float = state.value
