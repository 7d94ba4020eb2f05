/*
 * Callback that asks the view model to add fragments to one captured formation.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class AddFormationFragmentAction(
    private val viewModel: FormationViewModel,
    private val formation: Formation,
) : Function0<Unit> {
    override fun invoke() {
        // Adds exactly 1 on each call.
        viewModel.addFragment(formation.id, 1)
    }
}
