/*
 * Holds a fixed seven-day pacing table of expected experience, spirit stones, materials and power
 * for each day, plus formula-based estimates of daily experience and spirit-stone yield. Callers
 * either read the whole table or look up one day, and any day missing from the table falls back to
 * the last entry. The yield formulas do not read the table, and nothing here needs a particular
 * call order.
 */
package com.bravalin.insaitjoyball.zhutian.preset

/**
 * 七日数值平衡表 — 每天的目标产出、门槛、节奏。
 */
object SevenDayBalanceTable {

    /**
     * One day's pacing targets; in the table below every expected figure rises from day 1 to day
     * 7.
     */
    data class DailyTarget(
        val day: Int,
        val expectedExp: Int,
        val expectedSpiritStones: Int,
        val expectedMaterials: Int,
        val expectedPower: Int,
        val unlockGoal: String,         // 本日解锁目标
        val bottleneck: String           // 预期卡点
    )

    private val TABLE = listOf(
        DailyTarget(
            day = 1, expectedExp = 2000, expectedSpiritStones = 800,
            expectedMaterials = 8, expectedPower = 2800,
            unlockGoal = "炼气初期：完成首次闭关、地图探索",
            bottleneck = "修为积累，熟悉闭关和地图"
        ),
        DailyTarget(
            day = 2, expectedExp = 5000, expectedSpiritStones = 1600,
            expectedMaterials = 18, expectedPower = 4200,
            unlockGoal = "炼气中期：完成两次日课",
            bottleneck = "灵石紧缺，开始坊市购买"
        ),
        DailyTarget(
            day = 3, expectedExp = 10000, expectedSpiritStones = 3000,
            expectedMaterials = 30, expectedPower = 5800,
            unlockGoal = "炼气后期：首次秘境、妖王讨伐",
            bottleneck = "秘境掉落不稳定，需要重复刷"
        ),
        DailyTarget(
            day = 4, expectedExp = 18000, expectedSpiritStones = 5000,
            expectedMaterials = 45, expectedPower = 7600,
            unlockGoal = "炼气圆满：三次秘境、评级A以上",
            bottleneck = "接近筑基瓶颈，需要破境丹"
        ),
        DailyTarget(
            day = 5, expectedExp = 30000, expectedSpiritStones = 8000,
            expectedMaterials = 60, expectedPower = 10000,
            unlockGoal = "筑基初期：成功筑基、加入宗门",
            bottleneck = "宗门贡献需要积累，建筑开始建设"
        ),
        DailyTarget(
            day = 6, expectedExp = 48000, expectedSpiritStones = 12000,
            expectedMaterials = 80, expectedPower = 13500,
            unlockGoal = "筑基中期：宗门贡献1000、榜单前50",
            bottleneck = "宗门商店资源不足，需要持续贡献"
        ),
        DailyTarget(
            day = 7, expectedExp = 72000, expectedSpiritStones = 18000,
            expectedMaterials = 100, expectedPower = 18000,
            unlockGoal = "筑基后期：宗门贡献3000、全部建筑Lv.2",
            bottleneck = "接近金丹前置，需要大量材料储备"
        )
    )

    fun getTable() = TABLE

    fun targetForDay(day: Int): DailyTarget {
        // Linear search by day number; a missing day such as 0 or 8 returns the day-7 target
        // instead of null.
        return TABLE.find { it.day == day } ?: TABLE.last()
    }

    /**
     * 预估第N天可获得的总修为。
     * 公式：基础 500 + 每日 550 + 秘境 300/天（day>=3）
     */
    fun expYieldPerDay(day: Int): Int {
        val base = 500 + day * 550
        // Example: day 3 gives a base of 500 + 1650 = 2150 plus 900, so 3050; day 2 gets no bonus
        // and returns 1600.
        val secrets = if (day >= 3) day * 300 else 0
        return base + secrets
    }

    /**
     * 预估第N天可获得的总灵石。
     */
    fun spiritStonesYieldPerDay(day: Int): Int {
        val base = 200 + day * 120
        // Example: day 5 gives a base of 800, markets of 700 and this bonus of 150, so 1650; this
        // bonus starts only at day 5, while markets start at day 3.
        val secrets = if (day >= 5) (day - 4) * 150 else 0
        val markets = if (day >= 3) day * 140 else 0
        return base + markets + secrets
    }
}
