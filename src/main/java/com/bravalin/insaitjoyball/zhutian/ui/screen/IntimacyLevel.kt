/*
 * Five named intimacy tiers, each with a minimum threshold rising in declaration order.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

// ── 好感度等级 ──

enum class IntimacyLevel(val label: String, val minIntimacy: Int) {
    STRANGER("陌生", 0),
    FAMILIAR("熟悉", 20),
    CLOSE("亲密", 50),
    TRUST("信赖", 80),
    BOND("羁绊", 100);
}
