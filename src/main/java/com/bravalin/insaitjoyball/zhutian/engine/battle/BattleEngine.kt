/*
 * Runs a battle between two units to the end and returns a BattleResult. execute repeats
 * executeTurn until battleEnded is set or VictorySystem.maxTurns is reached. Each turn steps the
 * state machine through fixed phases: cooldown and buff ticking, a speed sort, one action per
 * living unit, damage-over-time and healing effects, then the VictorySystem check. The action
 * phase, buff processing, the victory check and setWinner all write the shared battleEnded and
 * winnerId, and each later step reads them. The log system is attached to the bus in init, so it
 * sees every event published during the fight.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class BattleEngine(player: Unit, opponent: Unit) {
    // 公共事件总线
    val eventBus = EventBus()

    private val stateMachine = CombatStateMachine()
    private val logSystem = CombatLogSystem()
    private val actionSystem = ActionExecutionSystem(eventBus, logSystem)
    private val victorySystem = VictorySystem()

    /**
     * Keyed by unit id; if both units share an id, mapOf keeps only the opponent.
     */
    private val units: Map<String, Unit>
    private val playerUnit: Unit
    private val opponentUnit: Unit

    /**
     * Incremented at the start of each turn, so it equals the number of turns begun and is
     * reported as the turn count.
     */
    private var currentTurn = 0
    private var battleEnded = false
    /**
     * Stays null when the turn cap ends the battle or when no target can be found, which the
     * result reports as no winner.
     */
    private var winnerId: String? = null

    // init块：初始化属性和注册日志监听
    init {
        units = mapOf(player.id to player, opponent.id to opponent)
        playerUnit = player
        opponentUnit = opponent

        // 将日志系统连接到事件总线
        logSystem.attach(eventBus)

        // 设置默认目标：玩家的默认目标是对手，对手的默认目标是玩家
        player.abilities.setDefaultTarget(opponent)
        opponent.abilities.setDefaultTarget(player)
    }

    // 执行战斗主循环
    fun execute(): BattleResult {
        // 开始战斗状态机
        stateMachine.start()

        val maxTurns = victorySystem.maxTurns

        // setWinner called before execute makes this loop run zero turns.
        while (!battleEnded && currentTurn < maxTurns) {
            executeTurn()
        }

        // A turn cap of 30 stops the loop after turn 30 with currentTurn at 30, and the battle
        // ends with no winner.
        if (currentTurn >= maxTurns && !battleEnded) {
            battleEnded = true
            winnerId = null
        }

        stateMachine.switchTo(CombatPhase.END)
        return generateResult()
    }

    // 执行单回合
    private fun executeTurn() {
        currentTurn++

        stateMachine.switchTo(CombatPhase.ROUND_START)
        eventBus.publish(RoundStartEvent(currentTurn))

        stateMachine.switchTo(CombatPhase.ROUND_PRE)
        processRoundPre()

        stateMachine.switchTo(CombatPhase.TURN_ORDER)
        val sortedUnits = getSortedUnits()

        stateMachine.switchTo(CombatPhase.ACTION)
        executeActionPhase(sortedUnits)

        stateMachine.switchTo(CombatPhase.ROUND_POST)
        processRoundPost()

        stateMachine.switchTo(CombatPhase.VICTORY_CHECK)
        checkVictoryCondition()

        eventBus.publish(RoundEndEvent(currentTurn))
    }

    // 处理回合前：减少所有技能的冷却时间和buff持续时间
    private fun processRoundPre() {
        // Only living units tick, so a dead unit's cooldowns and buffs stay as they were.
        for (unit in units.values) {
            if (unit.isAlive) {
                unit.abilities.tickAbilitiesCooldown()
                unit.buffs.tickAllBuffs()
                // Buffs are removed right after ticking, in the same pre-round phase.
                val expiredBuffs = unit.buffs.removeBuffExpired()
                for (expired in expiredBuffs) {
                    // The buff's control tags stand on the unit too: they end with the buff.
                    expired.tags.getAllTags().forEach { tag -> unit.tags.removeTag(tag) }
                    eventBus.publish(BuffExpiredEvent(unit, expired.templateId))
                }
            }
        }
    }

    // 执行行动阶段
    private fun executeActionPhase(orderedUnits: List<Unit>) {
        for (caster in orderedUnits) {
            // The order was fixed before this phase, so a unit killed earlier in the turn is
            // skipped here.
            if (!caster.isAlive) continue
            if (battleEnded) break

            val target = findTarget(caster)
            // With no living target the battle ends and winnerId keeps whatever value it already
            // had.
            if (target == null) {
                battleEnded = true
                break
            }

            actionSystem.executeAction(caster, target)

            // Only the target is checked, and the unit that killed it becomes the winner.
            if (!target.isAlive) {
                eventBus.publish(UnitDeathEvent(target))
                battleEnded = true
                winnerId = caster.id
            }
        }
    }

    // 处理回合后：持续伤害和持续治疗
    private fun processRoundPost() {
        for (unit in units.values) {
            if (unit.isAlive) {
                processBuffs(unit)
            }
        }
    }

    // 处理单个单位的buff效果
    private fun processBuffs(unit: Unit) {
        for (buff in unit.buffs.getAllBuffs()) {
            for (effect in buff.effects) {
                // Effects with any other label are ignored.
                when (effect.type.label) {
                    "持续伤害" -> {
                        // A missing or non-numeric damage param counts as 0.
                        val damage = (effect.params?.get("damage") as? Number)?.toInt() ?: 0
                        val actualDamage = unit.takeDamage(damage)
                        if (actualDamage > 0) {
                            logSystem.addLog("【持续伤害】${unit.name}受到${actualDamage}点伤害")
                        }
                        if (!unit.isAlive) {
                            eventBus.publish(UnitDeathEvent(unit))
                            battleEnded = true
                            // The winner is the other key, and the return stops this unit's
                            // remaining effects.
                            winnerId = units.keys.firstOrNull { it != unit.id }
                            return
                        }
                    }
                    "治疗" -> {
                        // A flat amount of 20 plus a percent of 0.1 on 500 maxHp heals 20 + 50 =
                        // 70.
                        val amount = ((effect.params?.get("amount") as? Number)?.toInt() ?: 0) +
                            ((effect.params?.get("percent") as? Number)?.toDouble()?.let { (unit.maxHp * it).toInt() } ?: 0)
                        val healedAmount = unit.heal(amount)
                        if (healedAmount > 0) {
                            eventBus.publish(HealEvent(unit, unit, healedAmount))
                        }
                    }
                }
            }
        }
    }

    // 检查胜利条件
    private fun checkVictoryCondition() {
        // Skipping here keeps VictorySystem from overwriting a winner set by a kill.
        if (battleEnded) return

        val result = victorySystem.checkVictory(units, currentTurn)
        if (result.battleEnded) {
            battleEnded = true
            winnerId = result.winnerId
        }
    }

    // 按速度排序获取单位
    private fun getSortedUnits(): List<Unit> {
        // sortedByDescending is stable and mapOf keeps insertion order, so on equal speed the
        // player acts first.
        return units.values
            .filter { it.isAlive }
            .sortedByDescending { it.attributes.getValue(AttributeType.SPEED) }
    }

    // 寻找目标（排除施法者自身）
    private fun findTarget(caster: Unit): Unit? {
        // The default target is used while it lives, otherwise the first other living unit.
        val defaultTarget = caster.abilities.getDefaultTarget()
        if (defaultTarget != null && defaultTarget.isAlive) {
            return defaultTarget
        }
        return units.values.firstOrNull { it.id != caster.id && it.isAlive }
    }

    // 设置胜者
    fun setWinner(winnerId: String) {
        battleEnded = true
        this.winnerId = winnerId
    }

    // 生成战斗结果
    fun generateResult(): BattleResult {
        if (winnerId != null) {
            // The event is published again each time generateResult is called.
            eventBus.publish(VictoryEvent(winnerId!!))
        }
        // The loser is the other key, or null when there is no winner.
        val loserId = winnerId?.let { w -> units.keys.firstOrNull { it != w } }

        // Despite their names, these snapshots belong to the winner and the loser, not to player
        // and opponent.
        val playerSnapshot = winnerId?.let { units[it] }?.getSnapshot()
        val opponentSnapshot = loserId?.let { units[it] }?.getSnapshot()

        return BattleResult(
            winner = winnerId,
            loser = loserId,
            turns = currentTurn,
            logs = logSystem.getLogs(),
            winnerSnapshot = playerSnapshot,
            loserSnapshot = opponentSnapshot
        )
    }

    // 销毁战斗引擎，清理资源
    fun destroy() {
        // Clears the bus, logs and state machine; the engine's turn count and winner are left
        // unchanged.
        eventBus.clear()
        logSystem.clear()
        stateMachine.reset()
    }
}
