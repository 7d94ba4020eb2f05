/*
 * Wraps viewModel.loadDisciples as a suspend block that a coroutine launcher can run.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.SectViewModel

import kotlinx.coroutines.CoroutineScope

internal fun loadDisciplesTask(viewModel: SectViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.loadDisciples()
}
