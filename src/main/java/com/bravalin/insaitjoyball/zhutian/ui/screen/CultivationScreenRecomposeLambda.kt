/*
 * Keeps the arguments of one cultivationScreenRecompose call and replays them when invoked with a
 * Composer and an Int, returning whatever that function returns.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composer

// Re-invokes the captured composable content with its arguments when recomposed.
class CultivationScreenRecomposeLambda(
    val firstText: String,
    val textAction: Function1<*, *>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val firstFlag: Boolean,
    val secondText: String,
    val secondFlag: Boolean,
    val doubleValue: Double,
    val intValue: Int,
    val longValue: Long,
    val thirdText: String,
    val secondInt: Int,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The casts require p1 to be a Composer and p2 an Int, and anything else throws
     * ClassCastException. The captured changed and defaults values are passed through unchanged on
     * every call.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return cultivationScreenRecompose(firstText, textAction, firstAction, secondAction, firstFlag, secondText, secondFlag, doubleValue, intValue, longValue, thirdText, secondInt, changed, defaults, p1 as Composer, p2 as Int)
    }
}
