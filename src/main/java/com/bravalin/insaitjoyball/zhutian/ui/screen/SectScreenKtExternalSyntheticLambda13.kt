/*
 * Each call passes the sixteen values fixed at construction to sectScreenContent, in constructor
 * order, followed by the composer and the flags given to that call.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composer

// Forwards the captured arguments together with the composer to sectScreenContent.
class SectScreenKtExternalSyntheticLambda13(
    val firstValue: Int,
    val secondValue: Int,
    val thirdValue: Int,
    val fourthValue: Int,
    val fifthValue: Int,
    val sixthValue: Int,
    val text: String,
    val seventhValue: Int,
    val items: List<*>,
    val flag: Boolean,
    val secondItems: List<*>,
    val thirdItems: List<*>,
    val onSelect: Function1<*, *>,
    val onDismiss: Function0<*>,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {

    /**
     * The changedFlags argument comes from each call, while the stored changed and defaults values
     * stay the same on every call.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        sectScreenContent(
            firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue, text, seventhValue,
            items, flag, secondItems, thirdItems, onSelect, onDismiss, changed, defaults, composer, changedFlags
        )
    }
}
