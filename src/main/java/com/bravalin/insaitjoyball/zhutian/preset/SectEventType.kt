/*
 * Event categories, each with a Chinese display label.
 */
package com.bravalin.insaitjoyball.zhutian.preset

enum class SectEventType(val label: String) {
    DISASTER("灾祸"),
    OPPORTUNITY("机缘"),
    CHALLENGE("挑战"),
    TRADE("交易"),
    CEREMONY("典礼")
}
