/*
 * Callback that asks the view model to learn the captured formation from its fragments, passing
 * only the formation's id.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class LearnFormationFragmentsAction(
    private val viewModel: FormationViewModel,
    private val formation: Formation,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.learnFromFragments(formation.id)
    }
}
