/*
 * Mutable holder of cultivation state: experience against a cap defaulting to 1000, insight and
 * failure counters, two status flags, and buff and retreat timestamps.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

data class CultivationProgress(
    var cultivationExp: Long = 0L,
    var expCap: Long = 1000L,
    var comprehensionInsight: Int = 0,
    var breakthroughFailures: Int = 0,
    var bottleneckState: Boolean = false,
    var innerDemon: Boolean = false,
    var deviationRisk: Int = 0,
    var epiphanyBuffExpiresAt: Long = 0L,
    var retreatStartTime: Long = 0L,
    var retreatEndtime: Long = 0L,
    var retreatGameYears: Int = 0
)
