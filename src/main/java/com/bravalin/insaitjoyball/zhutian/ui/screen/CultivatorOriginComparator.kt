/*
 * Orders cultivators by origin with compareValues, so a null origin, if allowed, sorts before any
 * non-null one.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator

private class CultivatorOriginComparator : Comparator<Cultivator> {
    override fun compare(a: Cultivator, b: Cultivator) = compareValues(a.origin, b.origin)
}
