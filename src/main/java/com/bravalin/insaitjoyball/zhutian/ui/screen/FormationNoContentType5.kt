/*
 * A one-argument function that ignores its entry and always returns null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.jvm.internal.Lambda

object FormationNoContentType5 : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(entry: Any?): Nothing? = null
}
