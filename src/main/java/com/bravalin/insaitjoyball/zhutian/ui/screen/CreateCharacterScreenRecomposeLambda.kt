/*
 * Stores the arguments of one createCharacterScreenRecompose call as fields and replays them
 * whenever it is invoked with a Composer and an Int. This matches the (Composer, Int) shape that
 * Compose uses to restart a composable, so the screen can be redrawn with its captured inputs.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.runtime.Composer
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import kotlinx.coroutines.CoroutineScope

// Re-invokes the captured composable content with its arguments when recomposed.
class CreateCharacterScreenRecomposeLambda(
    val firstList: List<*>,
    val secondList: List<*>,
    val firstInt: Int,
    val secondInt: Int,
    val flag: Boolean,
    val thirdInt: Int,
    val firstAction: Function0<Unit>,
    val secondAction: Function0<Unit>,
    val thirdAction: Function0<Unit>,
    val adHelperState: AdHelperState,
    val toastState: InkToastState,
    val scope: CoroutineScope,
    val context: Context,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * changed and defaults keep the values captured at construction, while p2 supplies the Int
     * passed at invocation time. A p1 that is not a Composer, or a p2 that is not an Int, throws
     * ClassCastException before the screen function runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return createCharacterScreenRecompose(firstList, secondList, firstInt, secondInt, flag, thirdInt, firstAction, secondAction, thirdAction, adHelperState, toastState, scope, context, changed, defaults, p1 as Composer, p2 as Int)
    }
}
