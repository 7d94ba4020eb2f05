/*
 * Holds one element's relations and renders them as a short Chinese summary.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class ElementChain(
    val element: String,
    val generates: String?,
    val restrainedBy: String?,
    val advantage: String?,
    val disadvantage: String?
) {
    /**
     * Null relations are skipped, so with all four null the result is just the element followed by
     * a colon.
     */
    fun toChineseDescription(): String {
        val parts = mutableListOf<String>()
        if (advantage != null) parts.add("克$advantage")
        if (disadvantage != null) parts.add("被${disadvantage}克")
        if (generates != null) parts.add("生$generates")
        if (restrainedBy != null) parts.add("由${restrainedBy}生")
        return "$element: ${parts.joinToString(" | ")}"
    }
}
