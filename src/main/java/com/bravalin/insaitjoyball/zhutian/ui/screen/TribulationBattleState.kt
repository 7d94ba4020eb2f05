/*
 * Lists the six states a tribulation battle can be in, ending in SUCCESS or FAILURE.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

enum class TribulationBattleState {
    PREPARING,
    STRIKING,
    STRIKE_HIT,
    WAVE_CLEARED,
    SUCCESS,
    FAILURE
}
