package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.jvm.internal.Lambda

object `FormationScreenKt$LayoutDialog$1$invoke$lambda$3$lambda$2$$inlined$items$default$5` : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null for every entry, so no item is given its own content type.
     */
    override fun invoke(entry: Any?): Nothing? = null
}
