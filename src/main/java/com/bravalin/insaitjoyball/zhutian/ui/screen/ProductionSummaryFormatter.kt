/*
 * Formats one production entry as its type label followed by "+" and the amount.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

internal object ProductionSummaryFormatter : (Map.Entry<String, Int>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, Int>): CharSequence =
        "${productionTypeLabel(entry.key)}+${entry.value}"
}
