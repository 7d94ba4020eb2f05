/*
 * Immutable snapshot of cultivation progress; copy() yields updated states, since every field is a
 * val.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * Defaults give a fresh state: zero experience against a 1000 cap, no flags set and a null
 * epiphany expiry.
 */
data class CultivationProgressData(
    val cultivationExp: Long = 0L,
    val expCap: Long = 1000L,
    val comprehensionInsight: Int = 0,
    val breakthroughFailures: Int = 0,
    val bottleneckState: Boolean = false,
    val innerDemon: Boolean = false,
    val deviationRisk: Int = 0,
    val epiphanyBuffExpiresAt: Long? = null,
    val retreatStartTime: Long = 0L,
    val retreatEndtime: Long = 0L,
    val retreatGameYears: Int = 0
)
