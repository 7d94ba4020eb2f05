/*
 * Origin tiers from lowest to highest; bonusPoints feed every origin-based bonus in
 * ReincarnationEngine.
 */
package com.bravalin.insaitjoyball.zhutian.engine.reincarnation

/** 转世来历 */
enum class ReincarnationOrigin(val label: String, val bonusPoints: Int) {
    MORTAL("凡人转世", 0),
    CULTIVATOR("修士转世", 5),
    IMMORTAL("仙人转世", 10),
    HEAVENLY("天人转世", 15),
    DIVINE("神人转世", 20)
}
