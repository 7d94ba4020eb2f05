/*
 * Forwards each Quality it receives, unchanged, to setItemQuality, acting as a (Quality) -> Unit
 * callback bound to one view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SetItemQuality(private val viewModel: GMViewModel) : (Quality) -> Unit {
    override fun invoke(value: Quality) { viewModel.setItemQuality(value) }
}
