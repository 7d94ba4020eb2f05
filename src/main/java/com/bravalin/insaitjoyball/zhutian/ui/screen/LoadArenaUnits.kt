/*
 * Builds the pair of combatant units for an arena opponent, handing createArenaCombatants the
 * application context instead of the caller's.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context

import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

suspend fun ArenaViewModel.loadArenaUnits(opp: ArenaOpponent, context: Context): Pair<Unit, Unit> {
        val appContext = context.applicationContext
        return createArenaCombatants(opp, appContext)
    }
