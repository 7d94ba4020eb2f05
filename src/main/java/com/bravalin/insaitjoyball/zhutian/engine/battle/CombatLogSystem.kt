/*
 * Turns battle events from an EventBus into Chinese narrative lines and collects them in order in
 * an in-memory list. attach registers one handler per event type. The damage and heal handlers
 * read the skill name stored by setLastSkillName, and ActionPostEvent clears it. So the name must
 * be set after the previous ActionPostEvent and before the damage or heal events it should label.
 * getLogs hands out a copy, and clear resets both the lines and the skill state.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

// ── 战斗日志系统 ──────────────────────────────────────────────────────
class CombatLogSystem {
    private val logs = mutableListOf<String>()
    /**
     * Written only by setLastSkillName and cleared on ActionPostEvent or clear; null, blank or
     * "普通攻击" gives generic wording.
     */
    private var lastSkillUsed: String? = null
    private var lastSkillCaster: String? = null

    fun attach(eventBus: EventBus) {
        // 行动前：不记录日志
        eventBus.subscribe<ActionPreEvent> { event ->
        }

        // 行动中：记录施法者
        eventBus.subscribe<ActionEvent> { event ->
            lastSkillCaster = event.caster.name
        }

        // 行动后：清除技能与施法者记录
        eventBus.subscribe<ActionPostEvent> { event ->
            lastSkillUsed = null
            lastSkillCaster = null
        }

        // 受控跳过行动
        eventBus.subscribe<ControlledSkipEvent> { event ->
            val controlName = when (event.controlTag) {
                "status.control.stunned" -> "眩晕无法动弹"
                "status.control.no_action" -> "被禁锢无法行动"
                else -> "受制于人"
            }
            // Tags other than the two listed fall back to the generic phrase.
            addLog("【控制】${event.unit.name}${controlName}")
        }

        // ── 详细伤害描述 ──────────────────────────────────
        eventBus.subscribe<DamageDealtEvent> { e ->
            val skill = lastSkillUsed
            val critTag = if (e.isCrit) "！暴击" else ""
            // Unknown elements map to an empty string, which suppresses the element suffix below.
            val elementMsg = when (e.element) {
                "fire" -> "火灵之力"
                "ice" -> "冰灵之力"
                "thunder" -> "雷灵之力"
                "wind" -> "风灵之力"
                "wood" -> "木灵之力"
                "earth" -> "土灵之力"
                "metal" -> "金灵之力"
                "water" -> "水灵之力"
                else -> ""
            }

            // 构造 “XX 施展技名攻击 YY，造成 N 点伤害（附元素）”
            val actionPrompt = if (skill.isNullOrBlank() || skill == "普通攻击") {
                "一击"
            } else {
                "施展$skill"
            }
            val elementSuffix = if (elementMsg.isNotBlank()) "，附$elementMsg" else ""
            
            // The crit tag goes after the element suffix. Example: skill 烈焰掌, fire, crit, 120
            // gives "…施展烈焰掌攻向B，造成 120 点伤害，附火灵之力！暴击".
            addLog("【伤害】${e.caster.name}${actionPrompt}攻向${e.target.name}，造成 ${e.amount} 点伤害$elementSuffix$critTag")
        }

        // ── 详细治疗描述 ──────────────────────────────────
        eventBus.subscribe<HealEvent> { e ->
            val skill = lastSkillUsed
            
            val actionPrompt = if (!skill.isNullOrBlank() && skill != "普通攻击") {
                "以${skill}施救"
            } else {
                "运功"
            }

            // 构造 “XX 运功为 YY 恢复 N 点气血”
            if (e.caster.id == e.target.id) {
                // Self-heals are detected by id, not name, and drop the target from the sentence.
                addLog("【治疗】${e.caster.name}${actionPrompt}调息，恢复${e.amount} 点气血")
            } else {
                addLog("【治疗】${e.caster.name}${actionPrompt}为${e.target.name}恢复 ${e.amount} 点气血")
            }
        }

        // ── 具体化增益 Buff 文案 ──────────────────────────────────
        eventBus.subscribe<BuffAppliedEvent> { e ->
            val buffName = when (e.buffId) {
                "shield" -> "护体灵光"
                "attack_up" -> "战意昂扬"
                "defense_up" -> "金刚不坏"
                "speed_up" -> "疾风之印"
                "crit_up" -> "锐利之眼"
                "hot" -> "生生不息"
                else -> e.buffId
            }
            
            // Buff ids missing from the table are shown raw. This table must be kept identical to
            // the one in the expiry handler.
            if (e.caster.id == e.target.id) {
                addLog("【增益】${e.caster.name}获得「$buffName」")
            } else {
                addLog("【增益】${e.caster.name}为${e.target.name}施加「$buffName」")
            }
        }

        // ── 具体化 Buff 消散文案 ──────────────────────────────────
        eventBus.subscribe<BuffExpiredEvent> { e ->
            val buffName = when (e.buffId) {
                "shield" -> "护体灵光"
                "attack_up" -> "战意昂扬"
                "defense_up" -> "金刚不坏"
                "speed_up" -> "疾风之印"
                "crit_up" -> "锐利之眼"
                "hot" -> "生生不息"
                else -> e.buffId
            }
            addLog("【消散】${e.unit.name}的「$buffName」消散了")
        }

        // winnerId is printed as is, not looked up as a unit name.
        eventBus.subscribe<VictoryEvent> { e ->
            addLog("【胜利】${e.winnerId}大获全胜！")
        }

        eventBus.subscribe<RoundStartEvent> { e ->
            addLog("════ 第${e.round}回合 ════")
        }

        // Subscribed only to consume the event; it adds no line.
        eventBus.subscribe<RoundEndEvent> { /* 日志静默 */ }

        eventBus.subscribe<UnitDeathEvent> { e ->
            addLog("【陨落】${e.unit.name}力竭倒下")
        }
    }

    /**
     * Public, so callers can also append lines that do not come from events.
     */
    fun addLog(message: String) {
        logs.add(message)
    }
    
    fun setLastSkillName(name: String) {
        lastSkillUsed = name
    }

    /**
     * Returns a snapshot, so later additions do not change lists already handed out.
     */
    fun getLogs(): List<String> = logs.toList()

    /**
     * Subscriptions made by attach remain active after clearing.
     */
    fun clear() {
        logs.clear()
        lastSkillUsed = null
        lastSkillCaster = null
    }
}
