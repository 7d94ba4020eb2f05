/*
 * Forwards each RealmStage it receives to the view model's updateStage, acting as a (RealmStage)
 * -> Unit callback bound to one view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SetStage(private val viewModel: GMViewModel) : (RealmStage) -> Unit {
    override fun invoke(value: RealmStage) { viewModel.updateStage(value) }
}
