/*
 * Runs a turn-based practice fight in which the player's unit strikes a dummy with a very large HP
 * pool, and tracks total damage, crit count and the highest single hit. startTraining loads the
 * active cultivator and builds both units. It then subscribes a damage handler to a fresh EventBus
 * and offers the first skill choice. Each playerChooseSkill call runs one ability and then settles
 * MP, cooldowns, regen and the round count before offering the next choice. A session counter lets
 * stopTraining and resetTraining abandon a start that is still loading, and claimReward pays out
 * once cumulative damage reaches the target.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.ActiveSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BasicAttack
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageDealtEvent
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * 演武场 ViewModel
 *
 * 自由演武：只选技能攻击。
 */
class TrainingRoomViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * DAMAGE_TARGET is compared with the player's cumulative damage; the two reward values are
     * added to the active cultivator in claimReward.
     */
    companion object {
        private const val PLAYER_ID = "player"
        private const val DUMMY_ID = "dummy"
        const val DAMAGE_TARGET = 10000
        const val REWARD_SPIRIT_STONES = 30
        const val REWARD_CULTIVATION_EXP = 50
        /**
         * Used as the dummy HP shown before a session starts and after a reset; createDummyUnit
         * builds the unit from its own literal of the same size.
         */
        const val DUMMY_MAX_HP = 1_000_000_000L  // 10亿
    }

    // === 依赖 ===
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )
    private val attributeCalculator = AttributeCalculator()

    /**
     * Kept as the unit name when no active cultivator is found, since loadPlayerData returns
     * before overwriting it.
     */
    private var playerName: String = "修士"

    private var playerSkills: List<Skill> = emptyList()
    /**
     * Stays null when attribute calculation fails, which makes createPlayerUnit fall back to fixed
     * default attributes.
     */
    private var computedAttrs: ComputedAttributes? = null

    // === 战斗引擎 ===
    private var playerUnit: Unit? = null
    /**
     * Both units stay null until the start coroutine finishes loading, so playerChooseSkill does
     * nothing during that window.
     */
    private var dummyUnit: Unit? = null

    // === 训练 EventBus ===
    private var trainingEventBus: EventBus? = null

    // === LiveData ===
    val battleLogs = MutableLiveData<List<String>>(emptyList())
    val totalDamage = MutableLiveData<Int>(0)
    val playerHp = MutableLiveData<Int>(0)
    val playerMaxHp = MutableLiveData<Int>(0)
    val playerMp = MutableLiveData<Int>(0)
    val playerMaxMp = MutableLiveData<Int>(0)
    val dummyHp = MutableLiveData<Long>(DUMMY_MAX_HP)
    val dummyMaxHp = MutableLiveData<Long>(DUMMY_MAX_HP)
    val isRunning = MutableLiveData<Boolean>(false)

    /**
     * Acts as the turn gate: presentPlayerTurn sets it, and playerChooseSkill clears it before
     * launching, so a second tap during a running turn is ignored.
     */
    val waitingForPlayer = MutableLiveData<Boolean>(false)
    val availableSkills = MutableLiveData<List<TrainingSkillChoice>>(emptyList())
    val currentRound = MutableLiveData<Int>(0)
    val turnMessage = MutableLiveData<String>("")  // 当前回合状态提示（如"第3回合 - 选择技能"）

    // === 战绩 ===
    val critCount = MutableLiveData<Int>(0)
    val highestHit = MutableLiveData<Int>(0)
    val targetMet = MutableLiveData<Boolean>(false)
    val rewardClaimed = MutableLiveData<Boolean>(false)

    // 内部统计变量
    private var internalCritCount = 0
    private var internalHighestHit = 0
    private var internalTotalDamage = 0
    private var roundNumber = 0
    /**
     * Bumped by each start, stop and reset; the start coroutine compares the value it captured to
     * detect that it has been superseded.
     */
    private var trainingSession = 0
    /**
     * Set while a reward save is in flight so a repeated tap cannot launch a second save.
     */
    private var claiming = false

    /** 开始演武 */
    fun startTraining() {
        // Stops a second start while a session is already running.
        if (isRunning.value == true) return
        isRunning.value = true
        rewardClaimed.value = false
        targetMet.value = false
        internalCritCount = 0
        internalHighestHit = 0
        internalTotalDamage = 0
        critCount.value = 0
        highestHit.value = 0
        roundNumber = 0
        totalDamage.value = 0
        currentRound.value = 0
        battleLogs.value = listOf("【演武开始】选择技能攻击木桩！")
        val session = ++trainingSession

        viewModelScope.launch {
            // 1. 加载玩家数据 & 创建 Unit
            loadPlayerData()
            // If stopTraining or resetTraining ran while player data was loading, the captured
            // session no longer matches and no units are built.
            if (session != trainingSession) return@launch
            val pUnit = createPlayerUnit()
            val dUnit = createDummyUnit()
            playerUnit = pUnit
            dummyUnit = dUnit

            playerHp.value = pUnit.currentHp
            playerMaxHp.value = pUnit.maxHp
            playerMp.value = pUnit.currentMp
            playerMaxMp.value = pUnit.maxMp
            dummyHp.value = dUnit.currentHp.toLong()
            dummyMaxHp.value = dUnit.maxHp.toLong()

            // 2. 注册 EventBus
            val bus = EventBus()
            trainingEventBus = bus
            // Counts only damage cast by the player. The handler uses postValue because execute
            // runs on Dispatchers.Default, so events can arrive off the main thread.
            bus.subscribe<DamageDealtEvent> { event ->
                if (event.caster.id == PLAYER_ID) {
                    val amount = event.amount
                    internalTotalDamage += amount
                    totalDamage.postValue(internalTotalDamage)
                    if (event.isCrit) {
                        internalCritCount += 1
                        critCount.postValue(internalCritCount)
                    }
                    if (amount > internalHighestHit) {
                        internalHighestHit = amount
                        highestHit.postValue(amount)
                    }
                    // For example, hits of 6000 and 4500 make the total 10500, which is at least
                    // 10000, so targetMet is posted once.
                    if (internalTotalDamage >= DAMAGE_TARGET && targetMet.value != true) {
                        targetMet.postValue(true)
                    }
                }
            }

            // 首轮展示技能
            presentPlayerTurn()
        }
    }

    /** 玩家选择技能 → 攻击木桩 */
    fun playerChooseSkill(skillId: String) {
        val pUnit = playerUnit ?: return
        val dUnit = dummyUnit ?: return
        val bus = trainingEventBus ?: return
        if (waitingForPlayer.value != true) return

        // Cleared synchronously, before the coroutine starts, so that overlapping turns cannot be
        // queued.
        waitingForPlayer.value = false
        turnMessage.value = ""

        viewModelScope.launch {
            val chosen = pUnit.abilities.getAbilityById(skillId)
            // A missing skill, one still cooling down, or too little MP costs no round; the same
            // choices are simply offered again.
            if (chosen == null || !chosen.canUse() || pUnit.currentMp < chosen.cost) {
                // 技能不可用 → 重新展示
                presentPlayerTurn()
                return@launch
            }

            withContext(Dispatchers.Default) {
                chosen.execute(pUnit, dUnit, bus)
            }

            addLog("${pUnit.name}使用${chosen.name}。")
            // MP is charged and the cooldown armed only after execute returns, so the ability ran
            // with the pre-cost MP.
            if (chosen.cost > 0) pUnit.consumeMp(chosen.cost)
            if (chosen.cooldown > 0) chosen.currentCooldown = chosen.cooldown

            updateUnitStates()
            // Ticking runs right after the cooldown is armed. A skill with cooldown 2 therefore
            // shows 1 at the next turn and is usable the turn after that.
            tickCooldowns(pUnit)
            // Regen comes after the cost, so a player at 0 MP still gets some MP back before the
            // next choice.
            regenMp(pUnit)
            currentRound.value = ++roundNumber

            if (!pUnit.isAlive) {
                addLog("【演武结束】灵力耗尽，共 $roundNumber 回合")
                isRunning.value = false
                return@launch
            }

            presentPlayerTurn()
        }
    }

    /** 停止演武 */
    fun stopTraining() {
        // Writes the summary, then bumps the session and drops the bus. This means a pending start
        // is abandoned and no further damage events are tallied.
        addLog("══════════════════════════")
        addLog("【演武结束】共 $roundNumber 回合")
        addLog("【总伤害】$internalTotalDamage")
        addLog("【暴击次数】$internalCritCount")
        addLog("【最高单次】$internalHighestHit")
        isRunning.value = false
        waitingForPlayer.value = false
        trainingSession++
        trainingEventBus?.clear()
        trainingEventBus = null
    }

    /** 重置演武 */
    fun resetTraining() {
        // Unlike stopTraining, this also drops both units, so playerChooseSkill returns
        // immediately until a new start builds them.
        trainingSession++
        playerUnit = null
        dummyUnit = null
        trainingEventBus?.clear()
        trainingEventBus = null
        battleLogs.value = emptyList()
        totalDamage.value = 0
        playerHp.value = 0
        playerMaxHp.value = 0
        playerMp.value = 0
        playerMaxMp.value = 0
        dummyHp.value = DUMMY_MAX_HP
        dummyMaxHp.value = DUMMY_MAX_HP
        isRunning.value = false
        waitingForPlayer.value = false
        availableSkills.value = emptyList()
        currentRound.value = 0
        turnMessage.value = ""
        critCount.value = 0
        highestHit.value = 0
        targetMet.value = false
        rewardClaimed.value = false
        roundNumber = 0
        internalCritCount = 0
        internalHighestHit = 0
        internalTotalDamage = 0
    }

    /** 领取演武奖励 */
    fun claimReward() {
        // Pays out only when the target is met and the reward is not yet claimed, and no save is
        // already in progress.
        if (targetMet.value != true || rewardClaimed.value == true || claiming) return
        claiming = true
        // The claiming flag is cleared in invokeOnCompletion whether the save finishes or returns
        // early. With no active cultivator, rewardClaimed stays false and the claim can be
        // retried.
        viewModelScope.launch {
            val active = cultivatorRepository.getActiveCultivator() ?: return@launch
            // Experience is capped at expCap; for example, 980 exp with a cap of 1000 becomes
            // min(1030, 1000) = 1000.
            val updated = active.copy(
                spiritStones = active.spiritStones + REWARD_SPIRIT_STONES,
                cultivationProgress = active.cultivationProgress.copy(
                    cultivationExp = min(
                        active.cultivationProgress.cultivationExp + REWARD_CULTIVATION_EXP,
                        active.cultivationProgress.expCap
                    )
                )
            )
            cultivatorRepository.saveCultivator(updated)
            rewardClaimed.value = true
        }.invokeOnCompletion { claiming = false }
    }

    // ========== 回合展示 ==========

    private fun presentPlayerTurn() {
        val pUnit = playerUnit ?: return
        // Each choice is usable only if the ability allows it and current MP covers its cost, the
        // same test playerChooseSkill applies.
        val choices = pUnit.abilities.getAbilities().map { ability ->
            TrainingSkillChoice(
                id = ability.id,
                name = ability.name,
                cost = ability.cost,
                cooldown = ability.cooldown,
                currentCooldown = ability.currentCooldown,
                baseDamage = ability.baseDamage,
                element = ability.element,
                canUse = ability.canUse() && pUnit.currentMp >= ability.cost
            )
        }
        availableSkills.value = choices
        waitingForPlayer.value = true
        // The label names the round about to be played, one more than the number completed.
        turnMessage.value = "第${roundNumber + 1}回合 - 选择技能"
    }

    private fun updateUnitStates() {
        val pUnit = playerUnit ?: return
        val dUnit = dummyUnit ?: return
        playerHp.value = pUnit.currentHp
        playerMaxHp.value = pUnit.maxHp
        playerMp.value = pUnit.currentMp
        playerMaxMp.value = pUnit.maxMp
        // The dummy's max HP is left alone here because it is set once at start and does not
        // change.
        dummyHp.value = dUnit.currentHp.toLong()
    }

    private fun tickCooldowns(player: Unit) {
        for (ability in player.abilities.getAbilities()) {
            // Cooldowns count down by one per round and stop at 0.
            if (ability.currentCooldown > 0) ability.currentCooldown--
        }
    }

    private fun regenMp(player: Unit) {
        // Regen is 10% of max MP with a floor of 5. For example, 400 max MP gives 40, while 40 max
        // MP gives 4, which is raised to 5.
        val regen = (player.maxMp * 0.10).toInt().coerceAtLeast(5)
        player.restoreMp(regen)
    }

    private fun addLog(log: String) {
        // Assigns a new list rather than mutating the old one, so observers see a changed value.
        val current = battleLogs.value ?: emptyList()
        battleLogs.value = current + log
    }

    // ========== 数据加载 ==========

    private suspend fun loadPlayerData() {
        // Without an active cultivator, the fields keep whatever a previous session loaded.
        val dbCultivator = cultivatorRepository.getActiveCultivator() ?: return
        computedAttrs = try {
            val (updatedCultivator, equipmentSkillModels) =
                itemRepository.getAttributeEquipmentLoadout(dbCultivator)
            attributeCalculator.calculateFromCultivatorData(
                cultivator = updatedCultivator,
                skills = itemRepository.getCombinedSkillModels(dbCultivator),
                techniques = itemRepository.getCombinedTechniqueModels(dbCultivator),
                extraArtifacts = equipmentSkillModels
            )
        } catch (e: Exception) {
            Log.e("TrainingRoomVM", "属性计算失败", e)
            null
        }
        playerName = dbCultivator.name
        // A failure here yields an empty list, which makes createPlayerUnit add the two default
        // skills.
        playerSkills = try {
            itemRepository.getCombinedSkillModels(dbCultivator)
        } catch (e: Exception) { emptyList() }
    }

    private fun createPlayerUnit(): Unit {
        val attrs = computedAttrs?.let { ca ->
            Attributes(
                vitality = ca.final.vitality,
                spirit = ca.final.spirit,
                wisdom = ca.final.wisdom,
                speed = ca.final.speed,
                willpower = ca.final.willpower,
                critRate = ca.final.critRate,
                critDamage = ca.final.critDamage,
                damageReduction = ca.final.damageReduction,
                hitRate = ca.final.hitRate,
                dodgeRate = ca.final.dodgeRate
            )
        } ?: Attributes(
            vitality = 60, spirit = 50, wisdom = 40, speed = 40, willpower = 35,
            critRate = 0.08, critDamage = 1.5, damageReduction = 0.04, hitRate = 0.95, dodgeRate = 0.04
        )

        // With the default attributes, vitality 60 gives 600 HP, spirit 50 gives 400 MP, and
        // attack is (50 × 0.8) = 40, with a floor of 10.
        val maxHp = attrs.vitality * 10
        val maxMp = attrs.spirit * 8
        val attackPower = (attrs.spirit * 0.8).toInt().coerceAtLeast(10)
        val player = Unit(PLAYER_ID, playerName, maxHp, maxMp, attrs)

        // The basic attack is added to every player unit, ahead of any skills.
        player.abilities.addAbility(
            BasicAttack(baseDamage = attackPower)
        )

        if (playerSkills.isNotEmpty()) {
            // Only the first four skills become abilities.
            for (skill in playerSkills.take(4)) {
                // The multiplier comes from the first effect's "multiplier" parameter if that is a
                // Double, otherwise 1.5. With attack 40, that default gives 60 damage.
                val effectMultiplier = skill.effects.firstOrNull()
                    ?.params?.get("multiplier") as? Double
                    ?: 1.5
                val scaledDamage = (attackPower * effectMultiplier).toInt()
                val element = skill.element.label
                // The skill type follows only the first effect: heal, buff, or attack for anything
                // else, including a skill with no effects.
                val skillType = when (skill.effects.firstOrNull()?.type) {
                    EffectType.HEAL -> "heal"
                    EffectType.ADD_BUFF -> "buff"
                    else -> "attack"
                }
                // Cost is raised to at least 8 and cooldown to at least 1, so no loaded skill can
                // be cast every round for free.
                player.abilities.addAbility(
                    ActiveSkill(
                        id = skill.id,
                        name = skill.name,
                        cost = skill.manaCost.coerceAtLeast(8),
                        cooldown = skill.cooldown.coerceAtLeast(1),
                        baseDamage = scaledDamage,
                        element = element,
                        skillType = skillType
                    )
                )
            }
        } else {
            // The fallback skills scale from attack power; with attack 40, they deal 72 and 48.
            player.abilities.addAbility(
                ActiveSkill("skill_qi_blast", "灵气冲击", 8, 2, element = "none", baseDamage = (attackPower * 1.8).toInt(), skillType = "attack")
            )
            player.abilities.addAbility(
                ActiveSkill("skill_heal", "归元术", 12, 3, element = "water", baseDamage = (attackPower * 1.2).toInt(), skillType = "heal")
            )
        }
        return player
    }

    private fun createDummyUnit(): Unit {
        // The dummy has no MP and default attributes, and its HP is large enough that the target
        // is normally reached long before it could drop to zero.
        return Unit(
            id = DUMMY_ID,
            name = "演武木桩",
            maxHp = 1_000_000_000,  // 10亿
            maxMp = 0,
            attrs = Attributes()
        )
    }
}
