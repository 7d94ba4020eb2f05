/*
 * Maps an item index to the key computed for the formation stored at that index in the captured
 * list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class StaggeredFormationKeyProvider(
    private val key: Function1<Formation, Any?>,
    private val items: List<Formation>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
