/*
 * Maps an item index to the content type that the given function returns for the formation at that
 * index in the captured list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class FormationGridContentProvider(
    private val contentType: Function1<Formation, Any?>,
    private val items: List<Formation>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
