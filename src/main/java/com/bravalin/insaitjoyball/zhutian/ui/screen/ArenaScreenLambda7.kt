/*
 * Captures the values arenaScreenContent7 takes and, when invoked with a composer and an int,
 * forwards them to it unchanged and in declaration order, followed by those two arguments.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composer
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

internal class ArenaScreenLambda7(
    private val spiritBeast: SpiritBeast,
    private val value1: Int,
    private val value2: Int,
    private val opponent: ArenaOpponent,
    private val value4: Int,
    private val value5: Int,
    private val value6: Int,
    private val value7: Int,
    private val list8: List<GlyphFragment>,
    private val value9: Int,
    private val list10: List<SpiritBeastSkill>,
    private val flag11: Boolean,
    private val flag12: Boolean,
    private val stance: BattleStance,
    private val value14: Int,
    private val scale15: Float,
    private val value16: Int,
    private val onFirst17: () -> Unit,
    private val onSelect18: (Int) -> Unit,
    private val onSecond19: () -> Unit,
    private val onThird20: () -> Unit,
    private val onSelect21: (Int) -> Unit,
    private val onFourth22: () -> Unit,
    private val value23: Int,
    private val value24: Int,
    private val value25: Int,
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(p1: Composer?, p2: Int?) {
        // Many arguments share the type Int or (Int) -> Unit, so swapping two of them still
        // compiles but passes wrong values; a null p1 or p2 makes the casts throw.
        arenaScreenContent7(spiritBeast, value1, value2, opponent, value4, value5, value6, value7, list8, value9, list10, flag11, flag12, stance, value14, scale15, value16, onFirst17, onSelect18, onSecond19, onThird20, onSelect21, onFourth22, value23, value24, value25, p1 as Composer, p2 as Int)
    }
}
