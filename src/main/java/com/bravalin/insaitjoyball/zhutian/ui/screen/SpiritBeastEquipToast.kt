/*
 * Shows a success toast built from a fixed prefix followed by the equipment's name, passing the
 * caller's coroutine scope to show.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType

import kotlinx.coroutines.CoroutineScope

internal suspend fun SpiritBeastEquipToast(toastState: InkToastState, equipment: BeastEquipment, scope: kotlinx.coroutines.CoroutineScope) {
    toastState.show("\u5df2\u88c5\u5907${equipment.name}", InkToastType.SUCCESS, scope)
}
