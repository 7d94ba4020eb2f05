package com.bravalin.insaitjoyball.zhutian.ui.screen

// Default content type for log items: none
class TribulationLogDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all log rows share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
