/*
 * Decides whether a battle has ended and who won, from a map of units and the current turn. A lone
 * survivor wins; with two or more alive at the turn cap, the highest current HP wins.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 胜利判定系统
 *
 * 判定战斗结束条件：
 * 1. 存活单位不超过一个 → 存活者胜利（无存活者时无胜利方）
 * 2. 达到最大回合数 → 当前HP最高的存活单位胜利
 */
class VictorySystem {

    /** 最大回合数 */
    val maxTurns: Int
        get() = DEFAULT_MAX_TURNS

    /**
     * 检查战斗是否结束
     * @param units 单位映射
     * @param turn 当前回合
     * @return 胜利检查结果：(是否结束, 胜利方ID)
     */
    fun checkVictory(
        units: Map<String, Unit>,
        turn: Int
    ): VictoryCheckResult {
        val aliveUnits = units.values.filter { it.isAlive }

        // 条件1：存活单位不超过一个
        if (aliveUnits.size <= 1) {
            // With no survivors, firstOrNull gives null, so the battle ends without a winner.
            return VictoryCheckResult(
                battleEnded = true,
                winnerId = aliveUnits.firstOrNull()?.id
            )
        }

        // 条件2：达到最大回合数
        if (turn >= maxTurns) {
            // On equal currentHp, maxByOrNull keeps the first such unit in the map's iteration
            // order.
            val winner = aliveUnits.maxByOrNull { it.currentHp }
            return VictoryCheckResult(
                battleEnded = true,
                winnerId = winner?.id
            )
        }

        // 战斗继续
        return VictoryCheckResult(battleEnded = false, winnerId = null)
    }

    /**
     * 胜利检查结果
     */
    data class VictoryCheckResult(
        val battleEnded: Boolean,
        val winnerId: String?
    )

    companion object {
        /**
         * With two or more alive, turn 30 or later ends the battle.
         */
        private const val DEFAULT_MAX_TURNS = 30
    }
}
