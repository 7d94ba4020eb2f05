/*
 * Captures the many values arenaScreenContent23 takes and, when invoked with a composer and an
 * int, passes them straight through to it. The class does no work of its own: each field is handed
 * on unchanged, in declaration order, followed by the two invocation arguments. Building an
 * instance fixes the screen's inputs for the life of that lambda, including the view models,
 * navigation controller, callbacks and coroutine scope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.viewmodel.PKViewModel
import kotlinx.coroutines.CoroutineScope

internal class ArenaScreenLambda23(
    private val arenaViewModel: ArenaViewModel,
    private val navController: NavController,
    private val spiritBeast: SpiritBeast,
    private val value3: Int,
    private val value4: Int,
    private val opponent: ArenaOpponent,
    private val list6: List<String>,
    private val flag7: Boolean,
    private val value8: Int,
    private val value9: Int,
    private val value10: Int,
    private val value11: Int,
    private val list12: List<SpiritBeastSkill>,
    private val value13: Int,
    private val list14: List<Buff>,
    private val flag15: Boolean,
    private val flag16: Boolean,
    private val flag17: Boolean,
    private val flag18: Boolean?,
    private val flag19: Boolean,
    private val value20: Int,
    private val value21: Int,
    private val stance: BattleStance,
    private val value23: Int,
    private val scale24: Float,
    private val value25: Int,
    private val list26: List<BattleDamagePopup>,
    private val list27: List<Pair<Float, Float>>,
    private val value28: Int,
    private val flag29: Boolean,
    private val onFirst30: () -> Unit,
    private val onSecond31: () -> Unit,
    private val onThird32: () -> Unit,
    private val value33: Int,
    private val scope: CoroutineScope,
    private val toastState: InkToastState,
    private val context: Context,
    private val pkViewModel: PKViewModel,
    private val adHelperState: AdHelperState,
    private val value39: Int,
    private val value40: Int,
    private val value41: Int,
    private val value42: Int,
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(p1: Composer?, p2: Int?) {
        // Arguments are positional and many share the types Int or Boolean, so reordering fields
        // or parameters can still compile while passing wrong values; p1 and p2 are cast without
        // null checks, so a null composer or int throws.
        arenaScreenContent23(arenaViewModel, navController, spiritBeast, value3, value4, opponent, list6, flag7, value8, value9, value10, value11, list12, value13, list14, flag15, flag16, flag17, flag18, flag19, value20, value21, stance, value23, scale24, value25, list26, list27, value28, flag29, onFirst30, onSecond31, onThird32, value33, scope, toastState, context, pkViewModel, adHelperState, value39, value40, value41, value42, p1 as Composer, p2 as Int)
    }
}
