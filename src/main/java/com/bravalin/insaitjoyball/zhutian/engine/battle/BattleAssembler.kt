/*
 * Builds battle units for the player and for an enemy, merges stat bonuses from spirit beasts,
 * bonded artifacts and active formations, and runs a battle between them. loadPlayerBattleData
 * reads beasts, bonded artifacts, the one stored active formation and beast extended data from
 * SharedPreferences into a PlayerBattleData, whose fields match the optional parameters of
 * assemblePlayerUnit. assemblePlayerUnit passes its inputs through mergeAllBonuses and
 * calculateHpBonus, then adds a basic attack, up to six converted skills, artifact skills,
 * formation buffs and, past a resonance threshold, an extra skill. executeFullBattle hands the two
 * units to BattleEngine when no beast qualifies; otherwise it runs its own speed-ordered loop with
 * beast units until a side falls or 100 rounds pass. applyFormationRoundEffects is a separate step
 * that takes the round number and a log from its caller.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.engine.beast.BeastPassiveBonus
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.formation.ActiveFormation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool

/**
 * 战斗管线 — 集成所有引擎模块的统一战斗入口
 *
 * 灵兽、法宝、阵法数据在战斗开始时通过"组装管线"汇聚。
 */
object BattleAssembler {

    /**
     * 从 SharedPreferences 加载玩家战斗数据的便捷方法
     * 自动读取灵兽、法宝、阵法数据，避免每个调用处重复写加载代码
     */
    fun loadPlayerBattleData(context: Context): PlayerBattleData {
        // Three separate preference files, each private to the app; every lookup below falls back
        // to an empty value when its key is absent.
        val beastPrefs = context.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)
        val bondedPrefs = context.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)
        val formationPrefs = context.getSharedPreferences("formation_data", Context.MODE_PRIVATE)

        // A missing key yields null, which becomes an empty list without any parsing attempt.
        val beastsJson = beastPrefs.getString("captured_beasts", null)
        val beasts: List<SpiritBeast> = if (beastsJson != null) {
            // Any parse failure, such as malformed JSON, is caught and becomes an empty list, so a
            // bad save never stops the battle from being built.
            try {
                // The anonymous TypeToken subclass keeps the generic type so Gson builds
                // SpiritBeast objects rather than raw maps; a JSON null literal makes fromJson
                // return null, which the elvis also turns into an empty list.
                com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<List<SpiritBeast>>(
                    beastsJson, object : com.google.gson.reflect.TypeToken<List<SpiritBeast>>() {}.type
                ) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        } else emptyList()

        // Same pattern as the beast list: an absent key or unparsable text gives no bonded
        // artifacts.
        val bondedJson = bondedPrefs.getString("bonded_artifacts", null)
        val bondedArtifacts: List<com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact> =
            if (bondedJson != null) {
                try {
                    com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<List<com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact>>(
                        bondedJson, object : com.google.gson.reflect.TypeToken<List<com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact>>() {}.type
                    ) ?: emptyList()
                } catch (_: Exception) { emptyList() }
            } else emptyList()

        // Only one active formation is stored, and the presence of its id alone decides whether
        // any formation is active.
        val activeFormationId = formationPrefs.getString("active_formation_id", null)
        val activeFormations: List<ActiveFormation> =
            if (activeFormationId != null) {
                // Turns default to 0 when only the id was saved, so the formation is then rebuilt
                // with no remaining turns.
                val turnsLeft = formationPrefs.getInt("active_formation_turns", 0)
                // The source is fixed to "player", since the saved formation belongs to the
                // player's side.
                listOf(ActiveFormation(
                    formationId = activeFormationId,
                    remainingTurns = turnsLeft,
                    sourceUnitId = "player"
                ))
            } else emptyList()

        // The spirit beast screen keeps every beast's extended data as one map under "extended_data".
        val extJson = beastPrefs.getString("extended_data", null)
        // A parse failure again yields an empty map, so the passive-bonus call below receives an
        // empty map rather than throwing.
        val beastExtendedMap: Map<String, com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData> =
            if (extJson != null) {
                try {
                    com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<Map<String, com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData>>(
                        extJson, object : com.google.gson.reflect.TypeToken<Map<String, com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData>>() {}.type
                    ) ?: emptyMap()
                } catch (_: Exception) { emptyMap() }
            } else emptyMap()
        // With no beasts the passive bonus stays null, and mergeAllBonuses then skips its beast
        // step entirely.
        val beastPassiveBonus = if (beasts.isNotEmpty()) {
            com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
                .calculatePassiveBonus(beasts, beastExtendedMap)
        } else null

        // Field order matches the beast, artifact, formation and passive-bonus parameters of
        // assemblePlayerUnit.
        return PlayerBattleData(beasts, bondedArtifacts, activeFormations, beastPassiveBonus)
    }

    /**
     * 玩家战斗单位数据（聚合所有系统加成）
     */
    data class PlayerBattleData(
        val beasts: List<SpiritBeast>,
        val bondedArtifacts: List<BondedArtifact>,
        val activeFormations: List<ActiveFormation>,
        val beastPassiveBonus: BeastPassiveBonus?
    )

    /**
     * 组装玩家在战斗中的完整单位
     *
     * 加成来源：
     * - 基础属性（角色等级）
     * - 灵兽被动加成
     * - 法宝器灵加成（战斗属性 + 激活技能）
     * - 阵法加成（持续效果 + 共鸣）
     */
    fun assemblePlayerUnit(
        baseHp: Int,
        baseMp: Int,
        baseAttrs: Attributes,
        playerSkills: List<Skill>,
        playerRealm: RealmType,
        beasts: List<SpiritBeast> = emptyList(),
        bondedArtifacts: List<BondedArtifact> = emptyList(),
        activeFormations: List<ActiveFormation> = emptyList(),
        beastPassiveBonus: BeastPassiveBonus? = null
    ): Unit {
        // === 1. 合并所有加成为最终属性 ===
        val finalAttrs = mergeAllBonuses(
            baseAttrs, beasts, bondedArtifacts, activeFormations, beastPassiveBonus
        )

        // === 2. 最终 HP/MP（含法宝加成）===
        val finalHp = (baseHp + calculateHpBonus(beasts, bondedArtifacts, activeFormations)).coerceAtLeast(1)
        /**
         * MP takes no bonus from any source; only a negative value is clamped to 0. HP, by
         * contrast, adds the artifact hp_bonus and is kept at least 1 so the unit starts alive.
         */
        val finalMp = baseMp.coerceAtLeast(0)

        /**
         * The id "player" matters later: executeMultiUnitBattle picks the player's fallback
         * attack, "basic_attack", by checking for exactly this id.
         */
        val playerUnit = Unit(
            id = "player",
            name = "玩家",
            maxHp = finalHp,
            maxMp = finalMp,
            attrs = finalAttrs
        )

        // 普通攻击
        playerUnit.abilities.addAbility(
            BasicAttack(
                id = "basic_attack",
                name = "普通攻击",
                element = "无",
                baseDamage = (finalAttrs.vitality * 1.2).toInt().coerceAtLeast(5)
            )
        )

        // 玩家技能
        playerSkills.take(6).forEach { skill ->
            val ability = skillToAbility(skill, finalAttrs.vitality)
            // Only the first six skills are converted, in list order. Damage scales from vitality,
            // not from the skill: with vitality 40 the basic attack deals 48 (40 × 1.2, at least
            // 5) and every converted skill 60 (40 × 1.5, at least 10).
            playerUnit.abilities.addAbility(ability)
        }

        // 法宝主动技能
        bondedArtifacts.forEach { artifact ->
            val spiritSkill = ArtifactSpiritEngine.getArtifactSkill(artifact)
            // An artifact whose getArtifactSkill result is null still counts through its stat
            // bonuses in mergeAllBonuses and calculateHpBonus, but adds no ability.
            if (spiritSkill != null) {
                // The spirit skill's effect type is folded into three skill types: shield and buff
                // both become "buff", and any other unknown type is treated as an attack.
                val abilityType = when (spiritSkill.effectType) {
                    "attack" -> "attack"
                    "heal" -> "heal"
                    "shield", "buff" -> "buff"
                    else -> "attack"
                }
                // Ids carry an "artifact_" prefix before the spirit skill id. Unlike player
                // skills, damage comes from the spirit skill itself and is only raised to at least
                // 1.
                val ability = ActiveSkill(
                    id = "artifact_${spiritSkill.id}",
                    name = spiritSkill.name,
                    cost = spiritSkill.cost,
                    cooldown = spiritSkill.cooldown,
                    baseDamage = spiritSkill.damage.coerceAtLeast(1),
                    element = spiritSkill.element,
                    skillType = abilityType
                )
                playerUnit.abilities.addAbility(ability)
            }
        }

        // === 3. 应用阵法立即效果到 Unit ===
        applyFormationImmediateEffects(playerUnit, activeFormations, bondedArtifacts)

        // === 4. 应用阵法共鸣效果 ===
        val resonance = FormationEngine.calculateResonance(activeFormations, bondedArtifacts)
        /**
         * The three resonance percentages are summed into one figure, e.g. 0.10 attack, 0.05
         * defense and 0 speed give 0.15.
         */
        val totalResonanceBonus = resonance.bonusAttackPercent + resonance.bonusDefensePercent + resonance.bonusSpeedPercent
        /**
         * A total of 0.15 or more grants the skill. With vitality 50 and total 0.15 it deals (50 ×
         * 1.15) truncated, 57, and never less than 30, so a low-vitality unit still gets 30.
         */
        if (totalResonanceBonus >= 0.15) {
            // 共鸣触发 → 赋予额外技能
            val resonanceSkill = ActiveSkill(
                id = "resonance_skill",
                name = "${resonance.resonanceName}技",
                cost = 20,
                cooldown = 4,
                baseDamage = (finalAttrs.vitality * (1.0 + totalResonanceBonus)).toInt().coerceAtLeast(30),
                element = "无",
                skillType = "attack"
            )
            playerUnit.abilities.addAbility(resonanceSkill)
        }

        /**
         * The returned unit already carries its formation buffs, ready to be passed to
         * executeFullBattle as the player.
         */
        return playerUnit
    }

    /**
     * 组装敌人单位
     */
    fun assembleEnemyUnit(
        id: String,
        name: String,
        hp: Int,
        mp: Int,
        attrs: Attributes,
        skillIds: List<String> = emptyList(),
        element: String = "无",
        isDemon: Boolean = false
    ): Unit {
        // HP is raised to at least 1 and MP to at least 0; attrs are used as given, without any
        // bonus merging.
        val enemy = Unit(
            id = id,
            name = name,
            maxHp = hp.coerceAtLeast(1),
            maxMp = mp.coerceAtLeast(0),
            attrs = attrs
        )

        val enemyId = id
        // The basic attack id embeds the enemy id, and executeMultiUnitBattle rebuilds
        // "enemy_basic_<id>" for its fallback, so the two must stay in step. Damage is vitality,
        // at least 3.
        enemy.abilities.addAbility(BasicAttack(id = "enemy_basic_$enemyId", name = "${name}攻击",
            element = element, baseDamage = (attrs.vitality * 1.0).toInt().coerceAtLeast(3)))

        // At most two skill ids are used, each also becoming the skill's display name. Index 0
        // gets cooldown 2, damage vitality × 1.2 and type "heal" (0 % 3 == 0); index 1 gets
        // cooldown 3, damage vitality × 1.5 and type "attack"; both cost 10 and deal at least 5.
        skillIds.take(2).forEachIndexed { index, skillId ->
            enemy.abilities.addAbility(ActiveSkill(
                id = "enemy_skill_${enemyId}_${index}",
                name = skillId,
                cost = 10,
                cooldown = 2 + index,
                baseDamage = (attrs.vitality * (1.2 + index * 0.3)).toInt().coerceAtLeast(5),
                element = element,
                skillType = if (index % 3 == 0) "heal" else "attack"
            ))
        }

        // This tag is what applyFormationRoundEffects checks before dealing its per-round demon
        // damage.
        if (isDemon) {
            enemy.tags.addTag("enemy.demon")
        }

        return enemy
    }

    /**
     * 执行完整战斗管线
     *
     * @param playerUnit 玩家单位（由 [assemblePlayerUnit] 组装）
     * @param enemyUnit 敌人单位（由 [assembleEnemyUnit] 组装）
     * @param assistingBeasts 出战灵兽（需已捕获且忠诚度不低于30）
     * @return 完整的战斗结果
     */
    fun executeFullBattle(
        playerUnit: Unit,
        enemyUnit: Unit,
        assistingBeasts: List<SpiritBeast> = emptyList()
    ): BattleResult {
        // 灵兽出战：仅已捕获且忠诚度足够的灵兽参与
        val capturedBeasts = assistingBeasts
            .filter { it.isCaptured && it.loyalty >= 30 }

        // 构建灵兽出战的战斗单位（带完整的技能系统）
        val beastUnits = capturedBeasts.map { beast ->
            com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.createBattleUnit(beast)
        }

        // Beasts not captured, or with loyalty below 30, are dropped before conversion; if none
        // remain, the two-unit BattleEngine runs instead of the multi-unit loop.
        if (beastUnits.isEmpty()) {
            return BattleEngine(playerUnit, enemyUnit).execute()
        }

        // 有灵兽出战：用多单位战斗循环
        return executeMultiUnitBattle(playerUnit, enemyUnit, beastUnits)
    }

    /**
     * 多单位战斗循环
     *
     * 灵兽以独立战斗单位参与战斗：
     * - 每回合：所有存活单位按速度排序依次行动
     * - 玩家和每个灵兽独立冷却计数，轮流释放技能
     * - 眩晕/禁止行动的单位跳过回合
     * - 回合结束处理DoT/HoT
     * - 敌人死亡 → 玩家胜 | 玩家死亡 → 敌人胜
     */
    private fun executeMultiUnitBattle(
        playerUnit: Unit,
        enemyUnit: Unit,
        beastUnits: List<Unit>
    ): BattleResult {
        // The log gathers only control skips and round-end DoT/HoT lines; each ability execution
        // gets a fresh EventBus and writes nothing into this list.
        val battleLog = mutableListOf<String>()
        var turn = 0
        var winnerId: String? = null
        // Caps the loop at 100 rounds so sides that cannot finish each other still end, as a draw.
        val maxTurns = 100

        while (winnerId == null && turn < maxTurns) {
            turn++

            val allUnits = listOf(playerUnit) + beastUnits + listOf(enemyUnit)
            // Rebuilt every round so units that died earlier drop out; the list order is player,
            // beasts, then enemy.
            val aliveUnits = allUnits.filter { it.isAlive }
            // Highest SPEED acts first. sortedByDescending is stable, so on equal speed the player
            // goes before beasts and beasts before the enemy.
            val sortedUnits = aliveUnits.sortedByDescending { it.attributes.getValue(AttributeType.SPEED) }

            for (unit in sortedUnits) {
                // Ends the round as soon as a side has won, so no unit acts after the battle is
                // decided.
                if (winnerId != null) break
                // Rechecked because a unit alive when the round was sorted can die before its turn
                // comes.
                if (!unit.isAlive) continue

                // Cooldowns and buff durations tick at the start of each unit's own action and
                // before the control check, so a controlled unit still ticks while a dead one does
                // not.
                unit.abilities.tickAbilitiesCooldown()
                unit.buffs.tickAllBuffs()
                val expired = unit.buffs.removeBuffExpired()
                // Tags of each expired buff are removed from the unit itself, which is how control
                // states placed on the unit are lifted.
                expired.forEach { b -> b.tags.getAllTags().forEach { tag -> unit.tags.removeTag(tag) } }

                // Either control tag skips the unit's action for this turn, after its ticks have
                // already run.
                if (unit.tags.hasTag("status.control.stunned") ||
                    unit.tags.hasTag("status.control.no_action")) {
                    battleLog.add("【回合${turn}】${unit.name}被控制，无法行动")
                    continue
                }

                // The enemy is recognised by id, so player and beast ids must differ from the
                // enemy's.
                val isEnemy = unit.id == enemyUnit.id
                if (isEnemy) {
                    // The enemy only ever targets the player, never a beast, and does nothing once
                    // the player is down.
                    if (!playerUnit.isAlive) continue
                    val ability = unit.abilities.chooseSkill(unit, playerUnit)
                    // When chooseSkill returns nothing or a skill that canUse rejects, the enemy
                    // falls back to the basic attack under the id assembleEnemyUnit built.
                    if (ability == null || !ability.canUse()) {
                        val basicAtk = unit.abilities.getAbilityById("enemy_basic_${unit.id}")
                        basicAtk?.execute(unit, playerUnit, EventBus())
                    } else {
                        // Zero-cost skills skip the MP check; otherwise consumeMp must succeed,
                        // and only then is the cooldown reset to its full value. Failing to pay
                        // falls back to the basic attack without starting the cooldown.
                        if (ability.cost <= 0 || unit.consumeMp(ability.cost)) {
                            ability.execute(unit, playerUnit, EventBus())
                            ability.currentCooldown = ability.cooldown
                        } else {
                            val basicAtk = unit.abilities.getAbilityById("enemy_basic_${unit.id}")
                            basicAtk?.execute(unit, playerUnit, EventBus())
                        }
                    }
                    // Checked right after each enemy action, so the player's death stops the round
                    // at the break above.
                    if (!playerUnit.isAlive) winnerId = enemyUnit.id
                } else {
                    // The player and every beast target the enemy, and do nothing once it is dead.
                    if (!enemyUnit.isAlive) continue
                    val ability = unit.abilities.chooseSkill(unit, enemyUnit)
                    if (ability == null || !ability.canUse()) {
                        // This fallback id must match the id the unit was built with:
                        // "basic_attack" for the player, "beast_basic_<beast id>" for a unit
                        // "beast_<beast id>" (SpiritBeastEngine.createBattleUnit). If no
                        // ability has that id, the safe call makes the unit do nothing this turn.
                        val atkId = if (unit.id == "player") "basic_attack" else "beast_basic_${unit.id.removePrefix("beast_")}"
                        val atk = unit.abilities.getAbilityById(atkId)
                        atk?.execute(unit, enemyUnit, EventBus())
                    } else {
                        // Same payment and cooldown rule as the enemy branch: MP is spent before
                        // executing, and the cooldown is set only when the skill actually fires.
                        if (ability.cost <= 0 || unit.consumeMp(ability.cost)) {
                            ability.execute(unit, enemyUnit, EventBus())
                            ability.currentCooldown = ability.cooldown
                        } else {
                            val atkId = if (unit.id == "player") "basic_attack" else "beast_basic_${unit.id.removePrefix("beast_")}"
                            val atk = unit.abilities.getAbilityById(atkId)
                            atk?.execute(unit, enemyUnit, EventBus())
                        }
                    }
                    // A killing blow from any ally counts as a player win, so the winner id is the
                    // player's even when a beast lands it.
                    if (!enemyUnit.isAlive) winnerId = playerUnit.id
                }
            }

            // Round-end DoT/HoT runs over every unit, including controlled ones, with dead units
            // skipped inside; it also runs in the round where a winner was found.
            processRoundEndBuffs(listOf(playerUnit) + beastUnits + listOf(enemyUnit), battleLog, turn)
        }

        // If no winner is found within maxTurns, winnerId stays null, and the draw names no loser
        // and carries no snapshots.
        val isPlayerWin = winnerId == playerUnit.id
        val decided = winnerId != null

        // A player win sets loser and both snapshots directly; otherwise each is kept only when
        // decided, so an enemy win names the player as loser with the enemy's snapshot as winner.
        return BattleResult(
            winner = winnerId,
            loser = if (isPlayerWin) enemyUnit.id else playerUnit.id.takeIf { decided },
            turns = turn,
            logs = battleLog,
            winnerSnapshot = if (isPlayerWin) playerUnit.getSnapshot() else enemyUnit.getSnapshot().takeIf { decided },
            loserSnapshot = if (isPlayerWin) enemyUnit.getSnapshot() else playerUnit.getSnapshot().takeIf { decided }
        )
    }

    /**
     * 处理回合结束DoT/HoT（所有单位）
     */
    private fun processRoundEndBuffs(units: List<Unit>, battleLog: MutableList<String>, turn: Int) {
        // Ticking and expiry happen in the main loop, so every buff still present at round end
        // applies its effects once per round.
        for (unit in units) {
            if (!unit.isAlive) continue
            for (buff in unit.buffs.getAllBuffs()) {
                for (effectCfg in buff.effects) {
                    // Effects are matched by the text of their type's label rather than by enum
                    // value, so only the labels 持续伤害 (damage) and 治疗 (heal) act here and other
                    // effect types are ignored.
                    when (effectCfg.type.label) {
                        "持续伤害" -> {
                            // A missing or non-numeric damage param counts as 0; takeDamage
                            // returns the amount actually applied, and only a positive result is
                            // logged.
                            val damage = (effectCfg.params?.get("damage") as? Number)?.toInt() ?: 0
                            val actual = unit.takeDamage(damage)
                            if (actual > 0) battleLog.add("【回合${turn}】${unit.name}受到持续伤害${actual}点")
                        }
                        "治疗" -> {
                            // Heal adds a flat amount and a percent of max HP: amount 10, percent
                            // 0.05 and maxHp 400 give 10 + 20 = 30. The formation regen buff sets
                            // amount 0, so only its percent applies.
                            val amount = ((effectCfg.params?.get("amount") as? Number)?.toInt() ?: 0) +
                                ((effectCfg.params?.get("percent") as? Number)?.toDouble()?.let { (unit.maxHp * it).toInt() } ?: 0)
                            val actual = unit.heal(amount)
                            if (actual > 0) battleLog.add("【回合${turn}】${unit.name}恢复${actual}点生命")
                        }
                    }
                }
            }
        }
    }

    // ==================== 战斗力计算（供外部系统使用） ====================

    /**
     * 将玩家、灵兽、法宝、阵法加成合并为最终属性
     * 这是所有系统加成的汇聚点
     */
    fun mergeBonusesPublic(
        baseAttrs: Attributes,
        beasts: List<SpiritBeast>,
        bondedArtifacts: List<BondedArtifact>,
        activeFormations: List<ActiveFormation>,
        beastPassiveBonus: BeastPassiveBonus?
    ): Attributes {
        // Public entry to the same merge used for the player unit, for systems that need final
        // attributes without building a Unit.
        return mergeAllBonuses(baseAttrs, beasts, bondedArtifacts, activeFormations, beastPassiveBonus)
    }

    /**
     * Applies bonuses in a fixed order: the beast passive and artifact bonuses add flat points,
     * then formation, all-stat, resonance and embedded-artifact percentages multiply the running
     * totals, each step truncating to Int. Because the multipliers come after the flat adds,
     * artifact points are scaled by formations too, and reordering the steps changes results.
     */
    private fun mergeAllBonuses(
        baseAttrs: Attributes,
        beasts: List<SpiritBeast>,
        bondedArtifacts: List<BondedArtifact>,
        activeFormations: List<ActiveFormation>,
        beastPassiveBonus: BeastPassiveBonus?
    ): Attributes {
        var atk = baseAttrs.vitality          // 体悟→攻击
        var def = baseAttrs.willpower         // 意志→防御
        var wis = baseAttrs.wisdom            // 悟性→神识
        var spd = baseAttrs.speed             // 灵巧→速度
        // These five rates take no bonus except dodge from artifact speed; they are carried
        // through unchanged to the final clamp.
        var dmgReduc = baseAttrs.damageReduction
        var critRate = baseAttrs.critRate
        var critDmg = baseAttrs.critDamage
        var hitRate = baseAttrs.hitRate
        var dodgeRate = baseAttrs.dodgeRate

        // === 灵兽被动加成 ===
        beastPassiveBonus?.let { bonus ->
            atk += (bonus.combatAtkBonus / 3)  // 被动加成转为实际属性加成
            // Both passive bonuses use integer division and truncate: combatAtkBonus 10 adds 3
            // attack and combatDefBonus 10 adds 2 defense.
            def += (bonus.combatDefBonus / 4)
        }

        // === 法宝加成 ===
        bondedArtifacts.forEach { artifact ->
            val combat = ArtifactSpiritEngine.calculateCombatBonus(artifact)
            // Each artifact's bonus map is read by key, with a missing key counting as 0. Example:
            // attack_bonus 50 adds 16 (50 / 3 truncated), defense_bonus 50 adds 12, speed_bonus 50
            // adds 10 speed.
            atk += ((combat["attack_bonus"] ?: 0.0) / 3).toInt()
            def += ((combat["defense_bonus"] ?: 0.0) / 4).toInt()
            spd += ((combat["speed_bonus"] ?: 0.0) / 5).toInt()
            // Dodge from speed_bonus is capped at 0.1 per artifact (speed_bonus 50 already gives
            // 0.1), and the summed dodge is clamped to 0.4 at the end.
            dodgeRate += ((combat["speed_bonus"] ?: 0.0) / 500.0).coerceAtMost(0.1)
        }

        // === 阵法持续加成 ===
        val formationEffects = FormationEngine.applyFormationEffects(activeFormations)
        // Formation values are fractions of the running total: attack_bonus 0.5 turns 100 attack
        // into 150.
        val atkBonusPct = formationEffects["attack_bonus"] ?: 0.0
        val defBonusPct = formationEffects["defense_bonus"] ?: 0.0
        val spdBonusPct = formationEffects["speed_bonus"] ?: 0.0
        atk = (atk * (1.0 + atkBonusPct)).toInt()
        def = (def * (1.0 + defBonusPct)).toInt()
        spd = (spd * (1.0 + spdBonusPct)).toInt()

        // 阵法全属性加成
        if (formationEffects.containsKey("all_stat_bonus")) {
            // all_stat_bonus is the only step that raises wisdom, and it stacks on top of the
            // per-stat percentages, so attack 0.5 plus all-stat 0.5 turns 100 into 225.
            val allBonus = formationEffects["all_stat_bonus"] ?: 0.0
            val multiplier = 1.0 + allBonus
            atk = (atk * multiplier).toInt()
            def = (def * multiplier).toInt()
            wis = (wis * multiplier).toInt()
            spd = (spd * multiplier).toInt()
        }

        // 阵法共鸣加成
        val resonance = FormationEngine.calculateResonance(activeFormations, bondedArtifacts)
        // Resonance multiplies once more here; assemblePlayerUnit also uses it for its extra skill
        // and applyFormationImmediateEffects for a buff, so one resonance reaches the unit in
        // several ways.
        atk = (atk * (1.0 + resonance.bonusAttackPercent)).toInt()
        def = (def * (1.0 + resonance.bonusDefensePercent)).toInt()
        spd = (spd * (1.0 + resonance.bonusSpeedPercent)).toInt()

        // 阵法嵌入法宝加成
        activeFormations.forEach { formation ->
            val formDef = FormationPool.allFormations.find { it.id == formation.formationId }
            // A formation whose id is not found in FormationPool contributes no embedded bonus.
            if (formDef != null) {
                formation.embeddedArtifactIds.forEach { empty ->
                    val spirit = bondedArtifacts.find { it.spiritId == empty }
                    // Each embedded id is matched against the spiritId of the bonded artifacts; an
                    // id with no bonded match is skipped.
                    if (spirit != null) {
                        val embedBonus = FormationEngine.calculateEmbeddedBonus(formDef, spirit)
                        // Only the three keys below are applied; any other key in the embedded
                        // bonus is ignored.
                        embedBonus.forEach { (key, value) ->
                            when (key) {
                                "attack_bonus" -> atk = (atk * (1.0 + value)).toInt()
                                "defense_bonus" -> def = (def * (1.0 + value)).toInt()
                                "speed_bonus" -> spd = (spd * (1.0 + value)).toInt()
                            }
                        }
                    }
                }
            }
        }

        // Clamping happens only here, so intermediate totals may drop below the floors; a base
        // crit rate of 0, for instance, leaves as 0.01.
        return Attributes(
            vitality = atk.coerceAtLeast(1),
            wisdom = wis.coerceAtLeast(1),
            speed = spd.coerceAtLeast(1),
            damageReduction = dmgReduc.coerceIn(0.0, 0.8),
            willpower = def.coerceAtLeast(0),
            critRate = critRate.coerceIn(0.01, 0.95),
            critDamage = critDmg.coerceAtLeast(1.2),
            hitRate = hitRate.coerceIn(0.1, 1.0),
            dodgeRate = dodgeRate.coerceIn(0.0, 0.4)
        )
    }

    /**
     * 计算最终 HP 加成
     */
    private fun calculateHpBonus(
        beasts: List<SpiritBeast>,
        bondedArtifacts: List<BondedArtifact>,
        activeFormations: List<ActiveFormation>
    ): Int {
        // Sums each bonded artifact's hp_bonus, truncating each to Int before adding, so two
        // artifacts at 10.9 give 20 rather than 21.
        var bonus = 0
        bondedArtifacts.forEach { bonded ->
            val combat = ArtifactSpiritEngine.calculateCombatBonus(bonded)
            bonus += ((combat["hp_bonus"] ?: 0.0)).toInt()
        }
        return bonus
    }

    /**
     * 应用阵法立即效果到 Unit
     * 某些阵法具有即时效果（如恢复、控制、免疫）
     */
    private fun applyFormationImmediateEffects(
        unit: Unit,
        activeFormations: List<ActiveFormation>,
        bondedArtifacts: List<BondedArtifact> = emptyList()
    ) {
        // Reads the same formation effect map as mergeAllBonuses, but here its flags become buffs
        // on the unit rather than stat changes.
        val formationEffects = FormationEngine.applyFormationEffects(activeFormations)

        // 免疫控制
        if ((formationEffects["immune_control"] ?: 0.0) >= 1.0) {
            // Control immunity is triggered by a value of at least 1.0, used as a flag; the buff
            // lasts 10 and carries no effects of its own.
            val immuneBuff = BuffInstance(
                id = "formation_immune_ctrl_${System.currentTimeMillis()}",
                templateId = "formation_immune_ctrl",
                name = "阵法护体",
                effects = emptyList(),
                sourceUnitId = "formation",
                remainingDuration = 10
            )
            unit.buffs.addBuff(immuneBuff)
        }

        // 暴击必中（通过 CRITICAL 触发 Buff 实现）
        if ((formationEffects["crit_guaranteed"] ?: 0.0) >= 1.0) {
            // Guaranteed crit uses the same 1.0 flag and is held as a CRITICAL effect with
            // guaranteed = true, lasting 3.
            val critBuff = BuffInstance(
                id = "formation_crit_${System.currentTimeMillis()}",
                templateId = "formation_crit",
                name = "阵法必暴",
                effects = listOf(
                    EffectConfig(
                        type = EffectType.CRITICAL,
                        params = mapOf("guaranteed" to true)
                    )
                ),
                sourceUnitId = "formation",
                remainingDuration = 3
            )
            unit.buffs.addBuff(critBuff)
        }

        // HP恢复增强（每回合恢复）
        if ((formationEffects["hp_regen"] ?: 0.0) > 0) {
            // hp_regen is a fraction of max HP; this HEAL effect, if its label is 治疗, is applied
            // by processRoundEndBuffs each round as 0 plus percent × maxHp.
            val regenBuff = BuffInstance(
                id = "formation_hp_regen_${System.currentTimeMillis()}",
                templateId = "formation_hp_regen",
                name = "阵法回春",
                effects = listOf(
                    EffectConfig(
                        type = EffectType.HEAL,
                        params = mapOf(
                            "amount" to 0,
                            "percent" to (formationEffects["hp_regen"] ?: 0.0)
                        )
                    )
                ),
                sourceUnitId = "formation",
                remainingDuration = 99
            )
            regenBuff.tags.addTag("status.buff.hot")
            unit.buffs.addBuff(regenBuff)
        }

        // 降魔伤害加成
        if ((formationEffects["demon_damage"] ?: 0.0) > 1.0) {
            // Demon damage counts only above 1.0, as it is kept as a multiplier, and goes into an
            // ELEMENT_DAMAGE_BONUS for the element "demon".
            val demonBuff = BuffInstance(
                id = "formation_demon_dmg_${System.currentTimeMillis()}",
                templateId = "formation_demon_dmg",
                name = "伏魔之力",
                effects = listOf(
                    EffectConfig(
                        type = EffectType.ELEMENT_DAMAGE_BONUS,
                        params = mapOf(
                            "element" to "demon",
                            "multiplier" to (formationEffects["demon_damage"] ?: 1.0)
                        )
                    )
                ),
                sourceUnitId = "formation",
                remainingDuration = 99
            )
            demonBuff.tags.addTag("status.buff.hot")
            unit.buffs.addBuff(demonBuff)
        }

        // 共鸣加成应用为Buff
        val resonance = FormationEngine.calculateResonance(activeFormations, bondedArtifacts)
        // Any positive resonance part adds a buff whose single STAT_MODIFIER value is the mean of
        // the three percentages, e.g. 0.12, 0.06 and 0 give 0.06.
        if (resonance.bonusAttackPercent > 0 || resonance.bonusDefensePercent > 0 || resonance.bonusSpeedPercent > 0) {
            val resonanceBuff = BuffInstance(
                id = "formation_resonance_${System.currentTimeMillis()}",
                templateId = "formation_resonance",
                name = resonance.resonanceName,
                effects = listOf(
                    EffectConfig(
                        type = EffectType.STAT_MODIFIER,
                        params = mapOf(
                            "stat" to "all",
                            "modType" to "percent",
                            "value" to (resonance.bonusAttackPercent + resonance.bonusDefensePercent + resonance.bonusSpeedPercent) / 3.0
                        )
                    )
                ),
                sourceUnitId = "formation",
                remainingDuration = 99
            )
            resonanceBuff.tags.addTag("status.buff.hot")
            unit.buffs.addBuff(resonanceBuff)
        }
    }

    // ==================== 回合结束阵法效果 ====================

    /**
     * 每回合结束时应用阵法触发效果
     */
    fun applyFormationRoundEffects(
        playerUnit: Unit,
        enemyUnit: Unit,
        activeFormations: List<ActiveFormation>,
        bondedArtifacts: List<BondedArtifact>,
        logs: MutableList<String>,
        currentTurn: Int
    ) {
        // Each round effect carries a type, a value and a formation name; a type not listed below
        // falls through the when and does nothing.
        val roundEffects = FormationEngine.getRoundEffects(activeFormations)
        roundEffects.forEach { effect ->
            when (effect.type) {
                "stun_enemy" -> {
                    // value is a probability, since nextDouble is uniform in [0, 1): 0.3 stuns on
                    // about 30% of rounds.
                    if (kotlin.random.Random.nextDouble() < effect.value) {
                        // 施加眩晕Buff到敌人
                        val stunBuff = BuffInstance(
                            id = "formation_stun_${System.currentTimeMillis()}",
                            templateId = "formation_stun",
                            name = "阵法眩晕",
                            effects = emptyList(),
                            sourceUnitId = "formation",
                            remainingDuration = 1
                        )
                        // The stun tag goes on both the buff and the enemy itself: the main loop
                        // checks the unit's own tags, and removes them again when this buff
                        // expires.
                        stunBuff.tags.addTag("status.control.stunned")
                        enemyUnit.buffs.addBuff(stunBuff)
                        enemyUnit.tags.addTag("status.control.stunned")
                        logs.add("【回合${currentTurn}】${effect.formationName}发动，敌方陷入眩晕！")
                    }
                }
                "hp_regen" -> {
                    // Heals value × the player's max HP, e.g. 0.05 of 600 is 30; heal returns what
                    // was actually restored, which is logged only when positive.
                    val healAmount = (playerUnit.maxHp * effect.value).toInt()
                    val healed = playerUnit.heal(healAmount)
                    if (healed > 0) {
                        logs.add("【回合${currentTurn}】${effect.formationName}发动，恢复${healed}点生命")
                    }
                }
                "demon_damage" -> {
                    // 对带有降魔标签的敌人额外伤害
                    if (enemyUnit.tags.hasTag("enemy.demon")) {
                        // This damage ignores effect.value: it is 5% of the enemy's max HP, at
                        // least 1, so 1000 max HP gives 50.
                        val bonusDamage = (enemyUnit.maxHp * 0.05).toInt().coerceAtLeast(1)
                        val dealt = enemyUnit.takeDamage(bonusDamage)
                        if (dealt > 0) {
                            logs.add("【回合${currentTurn}】${effect.formationName}发动，对妖魔造成${dealt}点伤害")
                        }
                    }
                }
            }
        }

        // 共鸣额外效果：烈焰共鸣追加伤害，厚土共鸣恢复生命
        val resonance = FormationEngine.calculateResonance(activeFormations, bondedArtifacts)
        // These effects depend on the resonance name containing 烈焰 or 厚土; a name containing both
        // triggers both.
        if (resonance.bonusAttackPercent > 0 && resonance.resonanceName.contains("烈焰")) {
            // Extra damage is VITALITY × attack percent × 0.3, truncated: 200 × 0.5 × 0.3 gives
            // 30. It is skipped once the enemy is dead.
            val extraDamage = (playerUnit.attributes.getValue(AttributeType.VITALITY) *
                resonance.bonusAttackPercent * 0.3).toInt()
            if (extraDamage > 0 && enemyUnit.isAlive) {
                val dealt = enemyUnit.takeDamage(extraDamage)
                if (dealt > 0) {
                    logs.add("【回合${currentTurn}】${resonance.resonanceName}触发，对敌方造成${dealt}点额外伤害")
                }
            }
        }
        if (resonance.bonusDefensePercent > 0 && resonance.resonanceName.contains("厚土")) {
            // Heals max HP × defense percent × 0.1, truncated: 1000 × 0.2 × 0.1 gives 20.
            val healAmount = (playerUnit.maxHp * resonance.bonusDefensePercent * 0.1).toInt()
            if (healAmount > 0) {
                val healed = playerUnit.heal(healAmount)
                if (healed > 0) {
                    logs.add("【回合${currentTurn}】${resonance.resonanceName}触发，恢复${healed}点生命")
                }
            }
        }
    }

    // ==================== 内部辅助 ====================

    /**
     * 将 Skill 转换为 ActiveSkill
     * 统一使用 baseDamage 作为招式基础伤害倍率（vitality * 1.5）
     */
    private fun skillToAbility(skill: Skill, playerVitality: Int): ActiveSkill {
        // Damage ignores any numbers in the skill itself: every converted skill gets vitality ×
        // 1.5, at least 10, so vitality 40 gives 60.
        val baseMultiplier = 1.5  // 招式基础攻击倍率
        val baseDamage = (playerVitality * baseMultiplier).toInt().coerceAtLeast(10)

        // Type priority: any HEAL effect makes it "heal" even if it also shields; otherwise SHIELD
        // or STAT_MODIFIER makes it "buff"; everything else is an attack.
        val effectType = when {
            skill.effects.any { it.type == EffectType.HEAL } -> "heal"
            skill.effects.any { it.type == EffectType.SHIELD || it.type == EffectType.STAT_MODIFIER } -> "buff"
            else -> "attack"
        }

        // Cost and cooldown are clamped to non-negative, the element is passed by its label, and
        // the skill's effects are handed on unchanged for the ability to use.
        return ActiveSkill(
            id = skill.id,
            name = skill.name,
            cost = skill.manaCost.coerceAtLeast(0),
            cooldown = skill.cooldown.coerceAtLeast(0),
            baseDamage = baseDamage,
            element = skill.element.label,
            skillType = effectType,
            effects = skill.effects
        )
    }
}
