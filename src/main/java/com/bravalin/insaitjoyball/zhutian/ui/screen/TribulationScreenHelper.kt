package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 临时 Holder：传递待渡劫的目标境界
 */
object TribulationScreenHelper {
    /**
     * A single mutable slot shared process-wide; it stays null until some caller assigns it, and
     * nothing here clears it.
     */
    var pendingRealm: RealmType? = null
}
