package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill

// Small helpers that read the current value of Compose state holders for the screen, battle,
// victory, defeat, unlock and idle-income views.

private fun demonTowerScreenState0(towerFloor: State<Int>): Int =
    towerFloor.value

/**
 * Each helper reads .value at call time and caches nothing, so a read made during composition
 * subscribes that scope to later changes of the holder.
 */
private fun demonTowerScreenState1(currentToday: State<Int>): Int =
    currentToday.value

private fun demonTowerScreenState2(dailyLimit: State<Int>): Int =
    dailyLimit.value

/**
 * A null root passes through unchanged, so callers must handle the missing case themselves.
 */
private fun demonTowerScreenState3(root: State<Int?>): Int? =
    root.value

private fun demonTowerScreenState4(realm: State<RealmType>): RealmType =
    realm.value

private fun demonTowerScreenState5(energy: State<Long>): Long =
    energy.value

/**
 * The weapon can be null; no default is substituted here.
 */
private fun demonTowerScreenState6(weapon: State<String?>): String? =
    weapon.value

private fun demonTowerScreenState7(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

/**
 * Helpers 7 to 13 all read the same reward-panel flag. Each call takes a fresh read, so each call
 * site is tracked on its own.
 */
private fun demonTowerScreenState8(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState9(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState10(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState11(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState12(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

private fun demonTowerScreenState13(towerShowRewardPanel: State<Boolean>): Boolean =
    towerShowRewardPanel.value

/**
 * A null reward is returned as is, with no fallback value.
 */
private fun demonTowerScreenState14(towerReward: State<DemonTowerReward?>): DemonTowerReward? =
    towerReward.value

private fun demonTowerScreenState15(towerRewardEnergyBefore: State<Int>): Int =
    towerRewardEnergyBefore.value

private fun demonTowerScreenState16(displayedModuleUnlocks: State<List<DemonTowerUnlock>>): List<DemonTowerUnlock> =
    displayedModuleUnlocks.value

private fun demonTowerScreenState17(displayedFragmentUnlocks: State<Set<Int>>): Set<Int> =
    displayedFragmentUnlocks.value

private fun battleContentState36(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState37(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState38(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState39(state: State<List<String>>): List<String> =
    state.value

private fun battleContentState40(state: State<DemonTowerEnemy>): DemonTowerEnemy =
    state.value

private fun battleContentState41(state: State<Int>): Int =
    state.value

private fun battleContentState42(state: State<Int>): Int =
    state.value

private fun battleContentState43(state: State<Int>): Int =
    state.value

private fun battleContentState44(state: State<Int>): Int =
    state.value

private fun battleContentState45(state: State<Int>): Int =
    state.value

private fun battleContentState46(state: State<Int>): Int =
    state.value

private fun battleContentState47(state: State<Boolean>): Boolean =
    state.value

private fun battleContentState48(state: State<List<Skill>>): List<Skill> =
    state.value

private fun battleContentState49(state: State<Map<String, Int>>): Map<String, Int> =
    state.value

private fun battleContentState50(state: State<Int>): Int =
    state.value

private fun battleContentState51(state: State<Int>): Int =
    state.value

private fun battleContentState52(state: State<Int>): Int =
    state.value

private fun victoryPanelState61(state: State<Int>): Int =
    state.value

private fun victoryPanelState62(state: State<Int>): Int =
    state.value

private fun defeatPanelState64(state: State<Int>): Int =
    state.value

private fun defeatPanelState65(state: State<Int>): Int =
    state.value

private fun nextUnlockState69(state: State<Int>): Int =
    state.value

/**
 * Today's total and the maximum are Long, so a large value keeps its full range and is not
 * narrowed to Int.
 */
private fun idleIncomeState73(ticksShaToday: State<Long>): Long =
    ticksShaToday.value

private fun idleIncomeState74(ticksShaMax: State<Long>): Long =
    ticksShaMax.value

/**
 * The progress value is returned without clamping, so any range check belongs to the caller.
 */
private fun idleIncomeState75(progress: State<Float>): Float =
    progress.value

private fun idleIncomeState76(displayMin: State<Int>): Int =
    displayMin.value
