/*
 * Pairs an element with a strength; the grade is optional and defaults to null.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

data class SpiritualRoot(
    val element: ElementType,
    val strength: Int,
    val grade: SpiritualRootGrade? = null
)
