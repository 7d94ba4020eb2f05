/*
 * Holds the observable toast fields and schedules the automatic hiding of each shown message.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * scope, when given (rememberInkToastState passes the composition's), times the dismissal of a
 * show() called without one.
 */
class InkToastState(private val scope: CoroutineScope? = null) {
    var visible by mutableStateOf(false)
        private set
    var message by mutableStateOf("")
        private set
    var type by mutableStateOf(InkToastType.INFO)
        private set

    /**
     * Only the latest timer is kept, so a newer show() cancels the older countdown and each
     * message gets its own two seconds.
     */
    private var dismissJob: Job? = null

    fun show(message: String, type: InkToastType = InkToastType.INFO, scope: CoroutineScope? = this.scope) {
        this.message = message
        this.type = type
        visible = true
        dismissJob?.cancel()
        // With no scope, no job starts and the banner stays visible until a later scoped show()
        // times out.
        dismissJob = scope?.launch {
            delay(2000)
            visible = false
        }
    }
}
