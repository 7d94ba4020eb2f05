/*
 * Stateless key function that returns null for every formation, whatever its contents.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal object NullGridFormationKey : Function1<Formation, Nothing?> {
    override fun invoke(formation: Formation): Nothing? {
        return null
    }
}
