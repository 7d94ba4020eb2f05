/*
 * Holds Compose-observable flags for one reward-ad attempt: loading, reward verified, and last
 * error. reset clears all three.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AdHelperState {
    var isWatching by mutableStateOf(false)
    var rewardGranted by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

    internal fun reset() {
        isWatching = false
        rewardGranted = false
        errorMessage = null
    }
}
