/*
 * Runs one turn-based battle between the player and a single opponent, from setup through the
 * turns to the final settlement. Three entry points each start a different kind of battle: a
 * generated enemy of a chosen realm, an arena opponent stored in preferences, and a pending
 * awakening battle. Each one loads the cultivator, formations, artifacts and talismans, builds two
 * Unit objects and then calls startNewRound. Every round runs the buff and formation upkeep and
 * then lets the faster unit act first. Player actions arrive from UI calls, which are accepted
 * only while waitingForPlayer is true, and finishBattle settles the outcome and publishes it
 * through LiveData.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.BattleRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.ActiveSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BasicAttack
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleResult
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.GameplayTagContainer
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.enemy.EnemyGenerator
import com.bravalin.insaitjoyball.zhutian.engine.enemy.EnemyUnit
import com.bravalin.insaitjoyball.zhutian.engine.formation.ActiveFormation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEffectKey
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool
import com.bravalin.insaitjoyball.zhutian.engine.talisman.DrawnTalisman
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanEngine
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanType
import com.bravalin.insaitjoyball.zhutian.ui.screen.ArenaOpponent
import com.bravalin.insaitjoyball.zhutian.ui.screen.OpponentType
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the state of one battle at a time in mutable fields that several coroutines on
 * viewModelScope read and write. Being an AndroidViewModel gives it the Application context it
 * needs to open the database and the SharedPreferences files.
 */
class BattleViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Passed as the unit ids of the two combatants when createPlayerUnit, createEnemyUnit and
         * createArenaOpponentUnit build their Unit objects.
         */
        private const val PLAYER_ID = "player"
        private const val ENEMY_ID = "enemy"
    }

    /**
     * Each start path calls generateEnemy, which picks a template for a realm and then scales it
     * to that realm.
     */
    private val enemyGenerator = EnemyGenerator()
    /**
     * All four repositories share this one database instance. The inventory repository also
     * receives the database itself next to its DAOs.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val battleRepository = BattleRepository(database.battleRecordDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )
    /**
     * Holds world event strings in one string set per local date. writeGossip appends to it when
     * the player wins.
     */
    private val gossipPrefs = application.getSharedPreferences("world_chat", Context.MODE_PRIVATE)
    /**
     * Stores how many revive ads were used, under a key that changes each day. It backs the daily
     * limit of two checked in getBattleReviveAdUsedToday and reviveByAd.
     */
    private val adPrefs = application.getSharedPreferences("battle_ad", Context.MODE_PRIVATE)

    /**
     * Stays null when the attribute calculation throws. loadPlayerData returns early without
     * touching it when there is no active cultivator, so it then keeps its earlier value. While it
     * is null, createPlayerUnit uses fixed fallback attributes and applies the technique bonuses
     * itself.
     */
    private var computedAttrs: ComputedAttributes? = null
    private var playerName: String = "修士"
    private var playerSkills: List<Skill> = emptyList()
    /**
     * Serialized technique list. createPlayerUnit parses it only on the fallback path, where
     * computedAttrs is null.
     */
    private var playerTechniquesJson: String = "[]"

    /**
     * Set by every start path before the units are built. finishBattle returns without settling
     * anything when it is null.
     */
    private var currentEnemy: EnemyUnit? = null
    /**
     * Starts at LIAN_QI until loadPlayerData reads the cultivator's realm. It drives the realm-gap
     * check, the beast capacity and which fallback skills the player receives.
     */
    private var playerRealm: RealmType = RealmType.LIAN_QI

    // ===== 灵兽系统 =====
    private val beastPrefs = application.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)
    /**
     * Only the first stored beast is loaded here. A successful capture replaces it with the newly
     * caught beast for the rest of the session.
     */
    private var playerCapturedBeast: SpiritBeast? = null

    // ===== 阵法系统 =====
    private val formationPrefs = application.getSharedPreferences("formation_data", Context.MODE_PRIVATE)
    /**
     * Holds at most one entry after loading, because the preferences store a single id and turn
     * count. startNewRound ticks it down and writes the remainder back.
     */
    internal var activeFormations: List<ActiveFormation> = emptyList()
    /**
     * These three bonuses are recomputed from activeFormations every time that list is loaded or
     * ticked.
     */
    private var formationAttackBonus: Double = 0.0
    private var formationDefenseBonus: Double = 0.0
    private var formationSpeedBonus: Double = 0.0

    // ===== 符箓系统 =====
    private val talismanPrefs = application.getSharedPreferences("talisman", Context.MODE_PRIVATE)
    /**
     * Mutable on purpose: the apply methods decrement remainingUses in place and remove spent
     * entries. finishBattle then writes the remaining list back to preferences.
     */
    internal var equippedTalismans: MutableList<DrawnTalisman> = mutableListOf()
    /**
     * The per-battle talisman totals and flags below are all reset by loadEquippedTalismans. The
     * apply methods fill them, and later steps read them during the battle.
     */
    private var talismanSpeedBoost: Double = 0.0
    private var talismanCritBoost: Double = 0.0
    private var talismanHealPercent: Double = 0.0
    private var talismanFleeGuaranteed: Boolean = false
    private var talismanImmuneFatal: Boolean = false
    private var talismanImmuneControl: Boolean = false
    private var talismanNoExpLoss: Boolean = false
    /**
     * Marks that the attack talismans have already fired, which keeps applyAttackTalismans to one
     * run per battle. It is internal so that turn code elsewhere in the module can read it.
     */
    internal var talismanAttackTriggered: Boolean = false
    /**
     * Running sum of flat bonus damage added by the attack talismans. A demon multiplier is folded
     * in after being scaled by 100.
     */
    internal var talismanBonusDamage: Double = 0.0
    private var talismanDamageReduction: Double = 0.0
    /**
     * Set on the first run of applyDefenseTalismans, so the defense talismans fire at most once
     * per battle.
     */
    private var talismanDefenseActive: Boolean = false

    // 器灵系统
    private val artifactPrefs = application.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)
    /**
     * Replaced on each load. calculateArtifactBonuses sums this list into the five fields below.
     */
    private var bondedArtifacts = listOf<BondedArtifact>()
    private var artifactAttackBonus: Double = 0.0
    private var artifactDefenseBonus: Double = 0.0
    private var artifactSpeedBonus: Double = 0.0
    /**
     * These two are flat amounts added to maxHp and maxMp in createPlayerUnit, after the derived
     * values are computed.
     */
    private var artifactHpBonus: Int = 0
    private var artifactMpBonus: Int = 0

    // 斗法系统
    private val arenaPrefs = application.getSharedPreferences("arena", Context.MODE_PRIVATE)
    /** 本场的斗法对手（竞技场战斗才有） */
    private var arenaOpponent: ArenaOpponent? = null

    // ===== 公开状态 =====

    val battleResult = MutableLiveData<BattleResult?>()
    /**
     * Each addLog replaces this with a new list, so observers see every appended line. A start
     * path resets it to a single header line.
     */
    val battleLogs = MutableLiveData<List<String>>(emptyList())
    val isBattling = MutableLiveData(false)

    val playerHp = MutableLiveData(0)
    val playerMaxHp = MutableLiveData(0)
    val playerMp = MutableLiveData(0)
    val playerMaxMp = MutableLiveData(0)
    val enemyHp = MutableLiveData(0)
    val enemyMaxHp = MutableLiveData(0)
    val enemyName = MutableLiveData("")
    /**
     * True on a win and false on a loss or a failed start. It is null while the battle runs, after
     * a successful flee and after an ad revive.
     */
    val victory = MutableLiveData<Boolean?>(null)
    val error = MutableLiveData<String?>()
    val currentRound = MutableLiveData(0)

    /**
     * Acts as the gate for every player action. Each action method checks it and clears it before
     * starting its coroutine, so repeated taps during a turn are ignored.
     */
    val waitingForPlayer = MutableLiveData(false)
    val availableSkills = MutableLiveData<List<SkillChoice>>(emptyList())
    val turnMessage = MutableLiveData("")
    val playerNameLiveData = MutableLiveData("修士")
    val canDefend = MutableLiveData(true)
    val canFlee = MutableLiveData(true)
    /**
     * Set to true while an arena battle is being prepared in tryStartArenaBattle. It is cleared on
     * success, on a parse failure and on an exception.
     */
    val routedBattlePending = MutableLiveData(false)

    // 捕捉状态
    val canCapture = MutableLiveData(false)
    /**
     * Holds the message of the latest capture attempt, or the refusal shown when the beast pen is
     * full.
     */
    val captureResult = MutableLiveData<String?>(null)

    // ===== 内部状态 =====

    private var playerUnit: Unit? = null
    /**
     * The live opponent Unit. Formations, the beast attack, capture checks and turn code all read
     * and damage it in place.
     */
    private var opponentUnit: Unit? = null
    /**
     * Increased once per startNewRound, so the first round is number 1. The final value goes into
     * BattleResult.
     */
    private var roundNum: Int = 0
    /**
     * Reset to false by each start path.
     */
    private var playerActedThisRound: Boolean = false
    /**
     * Cleared when a battle starts and when the player defends. It is internal so that turn code
     * elsewhere in the module can set it.
     */
    internal var lastUsedElement: String? = null

    // 丹药系统
    val battleConsumables = MutableLiveData<List<Item>>(emptyList())
    /**
     * Holds the result text of the latest pill use, including failures such as too few items or an
     * exception.
     */
    val itemUseResult = MutableLiveData<String?>(null)

    // ===== 灵兽系统方法 =====

    private fun loadPlayerBeast() {
        // A missing or unparsable stored list is treated as empty, which leaves
        // playerCapturedBeast null and disables the beast's auto attack.
        val json = beastPrefs.getString("captured_beasts", null)
        val beasts = if (json != null) {
            try {
                JsonHelper.gson.fromJson<List<SpiritBeast>>(
                    json, object : com.google.gson.reflect.TypeToken<List<SpiritBeast>>(){}.type
                ) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        } else emptyList()
        playerCapturedBeast = beasts.firstOrNull()
    }

    /** 检查是否可以捕捉当前敌人 */
    fun checkCaptureAvailability() {
        // Needs both the enemy template and the live unit. A max HP of 0 counts as a ratio of 1.0,
        // as if at full health. For example, 30 HP out of 200 passes 0.15 to canCapture.
        val enemy = currentEnemy ?: return
        val opponent = opponentUnit ?: return
        val isBeastType = isBeastEnemy(enemy)
        val hpRatio = if (opponent.maxHp > 0)
            opponent.currentHp.toDouble() / opponent.maxHp else 1.0
        // The flag is true only for a beast-type enemy that is still alive and whose HP ratio the
        // engine accepts.
        val canCapt = isBeastType && SpiritBeastEngine.canCapture(hpRatio) && opponent.isAlive
        canCapture.value = canCapt
    }

    /** 斗法对手按其类型（只有 BEAST 可捕捉），其余敌人按 id 判定 */
    private fun isBeastEnemy(enemy: EnemyUnit): Boolean =
        arenaOpponent?.let { it.type == OpponentType.BEAST } ?: SpiritBeastEngine.isBeastTypeEnemy(enemy.templateId)

    /** 尝试捕捉 */
    fun attemptCapture() {
        // Repeats every check instead of trusting the canCapture flag, so a call made when capture
        // is not allowed returns without changing anything.
        val enemy = currentEnemy ?: return
        val opponent = opponentUnit ?: return
        if (!isBeastEnemy(enemy)) return
        val hpRatio = if (opponent.maxHp > 0)
            opponent.currentHp.toDouble() / opponent.maxHp else 1.0
        if (!SpiritBeastEngine.canCapture(hpRatio)) return

        val playerR = playerRealm
        // The count is read fresh from preferences because playerCapturedBeast holds only one
        // beast.
        val maxB = SpiritBeastEngine.maxCapturedBeasts(playerR)
        val capturedBeasts = beastPrefs.getString("captured_beasts", null)?.let { json ->
            try {
                JsonHelper.gson.fromJson<List<SpiritBeast>>(
                    json, object : com.google.gson.reflect.TypeToken<List<SpiritBeast>>(){}.type
                ) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        } ?: emptyList()
        // When the pen is full the message is set but canCapture is left unchanged.
        if (capturedBeasts.size >= maxB) {
            captureResult.value = "灵兽栏已满，无法捕捉"
            return
        }

        // The species is chosen from the enemy's element alone.
        val species = SpiritBeastEngine.guessSpeciesByElement(enemy.element)
        // The beast's stats come from the fight: HP is the opponent's max HP, attack is vitality ×
        // 2 and defense is spirit. A vitality of 40 gives an attack of 80. The id combines a
        // timestamp with the template id, so two captures of the same template get different ids.
        val beast = SpiritBeast(
            id = "beast_${System.currentTimeMillis()}_${enemy.templateId}",
            name = enemy.name,
            species = species,
            element = enemy.element,
            realm = enemy.realm,
            realmStage = RealmStage.EARLY,
            hp = opponent.maxHp,
            attack = enemy.vitality * 2,
            defense = enemy.spirit,
            speed = enemy.speed,
            skills = enemy.skillNames,
            loyalty = 0,
            experience = 0,
            isCaptured = false,
            captureDifficulty = if (enemy.isBoss) 5 else 3
        )

        // The capture succeeds when a uniform roll in [0,1) falls below the chance. With a chance
        // of 0.35, a roll of 0.2 succeeds and a roll of 0.5 fails.
        val chance = SpiritBeastEngine.calculateCaptureChance(beast, playerR)
        val roll = Math.random()
        if (roll < chance) {
            // The stored copy is marked as captured with a loyalty of 50, while the candidate
            // built above stays uncaptured with a loyalty of 0.
            val captured = beast.copy(isCaptured = true, loyalty = 50)
            savePlayerBeast(captured)
            SpiritBeastEngine.discoverSpecies(beastPrefs, captured.species)
            captureResult.value = "成功捕捉${captured.name}！"
            addLog("【捕捉】成功捕捉${captured.name}！")
        } else {
            captureResult.value = "捕捉失败，${beast.name}挣脱了！"
            addLog("【捕捉】捕捉失败，${beast.name}挣脱了！")
        }
        // Every attempt that gets past the capacity check clears the flag.
        // checkCaptureAvailability can set it again after the next enemy turn.
        canCapture.value = false
    }

    /** 保存捕捉到的灵兽（追加或替换同ID） */
    private fun savePlayerBeast(beast: SpiritBeast) {
        // Performs a read-modify-write of the whole stored list. A beast with the same id replaces
        // the old entry in place, and a new id is appended. apply() writes to disk asynchronously.
        val json = beastPrefs.getString("captured_beasts", null)
        val updated: MutableList<SpiritBeast> = if (json != null) {
            try {
                JsonHelper.gson.fromJson<MutableList<SpiritBeast>>(
                    json, object : com.google.gson.reflect.TypeToken<MutableList<SpiritBeast>>(){}.type
                ) ?: mutableListOf()
            } catch (_: Exception) { mutableListOf() }
        } else mutableListOf()
        val idx = updated.indexOfFirst { it.id == beast.id }
        if (idx >= 0) updated[idx] = beast else updated.add(beast)
        beastPrefs.edit().putString("captured_beasts", JsonHelper.gson.toJson(updated)).apply()
        // The saved beast becomes the one that auto attacks, even if it is not first in the stored
        // list.
        playerCapturedBeast = beast
    }

    /** 灵兽自动攻击一次，伤害直接记录 */
    internal fun executeBeastAutoAttack() {
        // Acts only for a beast flagged as captured, and skips zero or negative damage. It neither
        // checks for death nor refreshes the HP LiveData, so callers have to do both.
        val beast = playerCapturedBeast ?: return
        val opponent = opponentUnit ?: return
        if (!beast.isCaptured) return
        val dmg = SpiritBeastEngine.calculateBeastAutoAttackDamage(beast)
        if (dmg <= 0) return
        opponent.takeDamage(dmg)
        addLog("【灵兽】${beast.name}发动攻击，造成${dmg}点伤害")
    }

    // ===== 阵法系统方法 =====

    private fun loadActiveFormations() {
        // A formation is active only when an id is stored and its turn count is positive. Its
        // owner is recorded as "player".
        val formationId = formationPrefs.getString("active_formation_id", null)
        val turns = formationPrefs.getInt("active_formation_turns", 0)
        activeFormations = if (formationId != null && turns > 0) {
            listOf(ActiveFormation(formationId, turns, "player"))
        } else emptyList()
        formationAttackBonus = FormationEngine.getFormationAttackBonus(activeFormations)
        formationDefenseBonus = FormationEngine.getFormationDefenseBonus(activeFormations)
        formationSpeedBonus = FormationEngine.getFormationSpeedBonus(activeFormations)
    }

    // ===== 符箓系统方法 =====

    private fun loadEquippedTalismans() {
        // Resets every per-battle talisman total and flag as well as reloading the list. Each
        // start path calls it before the apply methods, so values from the previous battle do not
        // carry over.
        val json = talismanPrefs.getString("equipped_talismans", null)
        equippedTalismans = if (json != null) {
            try {
                JsonHelper.gson.fromJson<MutableList<DrawnTalisman>>(
                    json, object : com.google.gson.reflect.TypeToken<MutableList<DrawnTalisman>>(){}.type
                ) ?: mutableListOf()
            } catch (_: Exception) { mutableListOf() }
        } else mutableListOf()
        talismanAttackTriggered = false
        talismanDefenseActive = false
        talismanBonusDamage = 0.0
        talismanDamageReduction = 0.0
        talismanSpeedBoost = 0.0
        talismanCritBoost = 0.0
        talismanHealPercent = 0.0
        talismanFleeGuaranteed = false
        talismanImmuneFatal = false
        talismanImmuneControl = false
        talismanNoExpLoss = false
    }

    private fun applySupportTalismans() {
        // Each support talisman applies once at the start of a battle and uses one charge. Values
        // add up across talismans: two speed boosts of 0.1 give 0.2, which startBattle turns into
        // +4 speed.
        val supports = equippedTalismans.filter { it.type == TalismanType.SUPPORT }
        for (talisman in supports) {
            val effects = TalismanEngine.applyTalismanEffect(talisman)
            // The four keys without an action are accepted here and have no effect in battle.
            for ((effectType, value) in effects) {
                when (effectType) {
                    "breakthrough_bonus" -> {}
                    "dungeon_bonus" -> {}
                    "cultivation_bonus" -> {}
                    "reveal_weakness" -> {}
                    "speed_boost" -> talismanSpeedBoost += value
                    "all_stat_boost" -> {
                        // A single value raises both speed and crit.
                        talismanSpeedBoost += value
                        talismanCritBoost += value
                    }
                    "heal_percent" -> talismanHealPercent += value
                }
            }
            addLog("【符箓】${talisman.name}生效！")
            talisman.remainingUses--
        }
        // Spent talismans are removed only after the loop, which runs over a filtered copy and not
        // over equippedTalismans itself.
        equippedTalismans.removeAll { it.type == TalismanType.SUPPORT && it.remainingUses <= 0 }
    }

    /** 攻击符箓 — 每场战斗只触发一次 */
    internal fun applyAttackTalismans() {
        // The flag is set before the loop, so even a second call made while the talismans are
        // firing returns at once. A demon multiplier of 0.5 adds 50 flat bonus damage.
        if (talismanAttackTriggered) return
        talismanAttackTriggered = true
        val attacks = equippedTalismans.filter { it.type == TalismanType.ATTACK }
        for (talisman in attacks) {
            val effects = TalismanEngine.applyTalismanEffect(talisman)
            for ((effectType, value) in effects) {
                when (effectType) {
                    "bonus_damage" -> talismanBonusDamage += value
                    "demon_damage_multiplier" -> talismanBonusDamage += value * 100
                    "crit_rate" -> talismanCritBoost += value
                }
            }
            addLog("【符箓】${talisman.name}发动！")
            talisman.remainingUses--
        }
        equippedTalismans.removeAll { it.type == TalismanType.ATTACK && it.remainingUses <= 0 }
    }

    /** 防御符箓 — 每场战斗只触发一次 */
    private fun applyDefenseTalismans() {
        // Called from executeEnemyTurn after the enemy's first action. Damage reductions from
        // several talismans are added together.
        if (talismanDefenseActive) return
        talismanDefenseActive = true
        val defenses = equippedTalismans.filter { it.type == TalismanType.DEFENSE }
        for (talisman in defenses) {
            val effects = TalismanEngine.applyTalismanEffect(talisman)
            for ((effectType, value) in effects) {
                when (effectType) {
                    "immune_control" -> talismanImmuneControl = true
                    "damage_reduction" -> talismanDamageReduction += value
                    "immune_fatal" -> talismanImmuneFatal = true
                    "tribulation_reduction" -> {}
                }
            }
            addLog("【符箓】${talisman.name}护体！")
            talisman.remainingUses--
        }
        equippedTalismans.removeAll { it.type == TalismanType.DEFENSE && it.remainingUses <= 0 }
    }

    private fun applySpecialTalismans() {
        // Special talismans use no charge here. The flee talisman's charge is spent in playerFlee.
        val specials = equippedTalismans.filter { it.type == TalismanType.SPECIAL }
        for (talisman in specials) {
            val effects = TalismanEngine.applyTalismanEffect(talisman)
            for ((effectType, value) in effects) {
                when (effectType) {
                    "flee_chance" -> if (value >= 1.0) talismanFleeGuaranteed = true
                    "no_exp_loss" -> talismanNoExpLoss = true
                }
            }
            addLog("【符箓】${talisman.name}就绪！")
        }
    }

    private fun saveEquippedTalismans() {
        // Writes a snapshot of the list. Its only caller is finishBattle, so a battle that ends by
        // fleeing saves nothing.
        talismanPrefs.edit().putString("equipped_talismans", JsonHelper.gson.toJson(equippedTalismans.toList())).apply()
    }

    // ===== 器灵系统方法 =====

    private fun loadBondedArtifacts() {
        // A missing or unparsable value gives an empty list, which makes every artifact bonus
        // zero.
        val json = artifactPrefs.getString("bonded_artifacts", null)
        bondedArtifacts = if (json != null) {
            try {
                JsonHelper.gson.fromJson<MutableList<BondedArtifact>>(
                    json, object : com.google.gson.reflect.TypeToken<MutableList<BondedArtifact>>(){}.type
                ) ?: mutableListOf()
            } catch (_: Exception) { mutableListOf() }
        } else mutableListOf()
        calculateArtifactBonuses()
    }

    private fun calculateArtifactBonuses() {
        // The fields are cleared before summing so that reloading does not count bonuses twice.
        artifactAttackBonus = 0.0
        artifactDefenseBonus = 0.0
        artifactSpeedBonus = 0.0
        artifactHpBonus = 0
        artifactMpBonus = 0
        for (artifact in bondedArtifacts) {
            val bonus = ArtifactSpiritEngine.calculateCombatBonus(artifact)
            artifactAttackBonus += bonus.getOrDefault("attack_bonus", 0.0)
            artifactDefenseBonus += bonus.getOrDefault("defense_bonus", 0.0)
            artifactSpeedBonus += bonus.getOrDefault("speed_bonus", 0.0)
            // HP and MP are truncated per artifact, so two bonuses of 12.7 add up to 24 and not
            // 25.
            artifactHpBonus += bonus.getOrDefault("hp_bonus", 0.0).toInt()
            artifactMpBonus += bonus.getOrDefault("mp_bonus", 0.0).toInt()
        }
    }

    // ===== 战斗流程 =====

    /**
     * 发起战斗。按指定境界生成对应敌人。
     * 境界差≤1才可挑战。
     */
    fun startBattle(enemyRealm: RealmType) {
        // Clears the arena state so that capture and settlement treat this as a normal fight.
        routedBattlePending.value = false
        arenaOpponent = null

        viewModelScope.launch {
            try {
                // Must run before the range check because it sets playerRealm.
                loadPlayerData()
                // 境界差距检查, against the realm just loaded
                // diff is enemy order minus player order. Allowed range is -2..1, so a player at order 3
                // may fight orders 1 through 4.
                val diff = enemyRealm.order - playerRealm.order
                if (diff > 1) {
                    error.value = "境界差距过大，无法挑战（最多跨1个大境界。"
                    return@launch
                }
                if (diff < -2) {
                    error.value = "对手境界过低，无需挑战"
                    return@launch
                }
                // Formations and artifacts are loaded only after the range check passes, since
                // createPlayerUnit merges them.
                loadActiveFormations()
                loadBondedArtifacts()

                // Starts its own coroutine and is not awaited, so the pill list may arrive after
                // the battle has begun.
                refreshBattleConsumables()

                val enemy = generateEnemy(enemyRealm)
                currentEnemy = enemy

                // Relies on computedAttrs, the techniques, the artifacts and the formations that
                // were loaded above.
                val player = createPlayerUnit()
                val opponent = createEnemyUnit(enemy)

                playerUnit = player
                opponentUnit = opponent
                roundNum = 0
                playerActedThisRound = false
                lastUsedElement = null

                // Per-battle results are reset before isBattling is set, so the settlement guard
                // in finishBattle sees a fresh battle.
                battleResult.value = null
                battleLogs.value = listOf("【开战】${playerName} 对战 ${opponent.name}")
                victory.value = null
                isBattling.value = true

                // 阵法开场信息
                if (activeFormations.isNotEmpty()) {
                    for (af in activeFormations) {
                        // Formations whose id is not found in the pool are skipped in the log.
                        val formation = FormationPool.allFormations.find { it.id == af.formationId }
                        if (formation != null) {
                            addLog("【阵法】${formation.name}已布下，持续${af.remainingTurns}回合")
                            val effectsDesc = formation.effects.map { (key, value) ->
                                describeFormationEffectBrief(key, value)
                            }
                            addLog("【阵法】效果：${effectsDesc.joinToString("、")}")
                        }
                    }
                    if (FormationEngine.isImmuneControl(activeFormations)) addLog("【阵法】天罚护体，免疫控制效果！")
                    if (FormationEngine.isCritGuaranteed(activeFormations)) addLog("【阵法】造化之力，必定暴击！")
                    val demonMult = FormationEngine.getDemonDamageMultiplier(activeFormations)
                    if (demonMult > 1.0) addLog("【阵法】伏魔之力，对妖魔伤害×$demonMult")
                }

                // 符箓：加载装备
                loadEquippedTalismans()
                // 器灵加成显示
                if (bondedArtifacts.isNotEmpty()) {
                    for (artifact in bondedArtifacts) {
                        // Each line shows the summed bonuses of all artifacts, not the bonus of
                        // that artifact alone.
                        addLog("【器灵】${artifact.name}附体，攻+${artifactAttackBonus.toInt()} 防+${artifactDefenseBonus.toInt()}")
                    }
                }

                // 阵法共鸣
                val resonance = FormationEngine.calculateResonance(activeFormations, bondedArtifacts)
                if (resonance.bonusAttackPercent > 0 || resonance.bonusDefensePercent > 0 || resonance.bonusSpeedPercent > 0) {
                    addLog("【共鸣】${resonance.resonanceName}：${resonance.resonanceDescription}")
                }

                // Runs after the unit exists so the effects can change it directly. A heal of 0.2
                // on a max HP of 600 restores 120, and a speed boost of 0.15 becomes (0.15×20)=3
                // extra speed.
                if (equippedTalismans.isNotEmpty()) {
                    applySupportTalismans()
                    applySpecialTalismans()
                    if (talismanHealPercent > 0) {
                        val healVal = (player.maxHp * talismanHealPercent).toInt()
                        player.heal(healVal)
                        addLog("【符箓】回春之力恢复${healVal}点生命")
                    }
                    if (talismanSpeedBoost > 0) {
                        val boosted = player.attributes.getValue(AttributeType.SPEED) + (talismanSpeedBoost * 20).toInt()
                        player.attributes.setValue(AttributeType.SPEED, boosted)
                    }
                    if (talismanCritBoost > 0) {
                        // Crit is raised by the raw summed value, with no clamp.
                        val boosted = player.attributes.getValue(AttributeType.CRIT_RATE) + talismanCritBoost
                        player.attributes.setValue(AttributeType.CRIT_RATE, boosted)
                    }
                }

                // The bars are published only after the talismans have run, so a talisman heal
                // shows up at once.
                currentRound.value = 1
                playerMaxHp.value = player.maxHp
                playerHp.value = player.currentHp
                playerMaxMp.value = player.maxMp
                playerMp.value = player.currentMp
                enemyName.value = opponent.name
                enemyMaxHp.value = opponent.maxHp
                enemyHp.value = opponent.currentHp

                startNewRound()
            } catch (e: Exception) {
                // Any failure during setup marks the battle as lost and not running.
                error.value = "战斗启动失败，请重试"
                isBattling.value = false
                victory.value = false
            }
        }
    }

    /** 从斗法竞技场发起战斗。 */
    fun tryStartArenaBattle(): Boolean {
        // Returns false at once when no opponent is stored. Otherwise it returns true as soon as
        // setup is scheduled, while the setup itself runs in the coroutine. No realm-gap check is
        // made here.
        val raw = arenaPrefs.getString("arena_pvp_opponent", null) ?: return false
        routedBattlePending.value = true
        error.value = null
        viewModelScope.launch {
            try {
                loadPlayerData()
                loadActiveFormations()
                loadBondedArtifacts()

                // A parse failure ends the start, but the stored opponent is kept.
                val opponent = try { JsonHelper.gson.fromJson(raw, ArenaOpponent::class.java) } catch (_: Exception) { null }
                if (opponent == null) {
                    error.value = "对手数据解析失败，请重新寻找对手"
                    routedBattlePending.value = false
                    isBattling.value = false
                    victory.value = false
                    return@launch
                }

                // Floors keep very weak stored values usable. With HP 1500, attack 300 and defense
                // 120, the enemy gets vitality 150, spirit 100, wisdom 60 and max MP 800.
                val realm = opponent.realm
                val baseHp = opponent.hp.coerceAtLeast(100)
                val baseAttack = opponent.attack.coerceAtLeast(10)
                val baseDefense = opponent.defense.coerceAtLeast(5)
                val baseSpeed = opponent.speed.coerceAtLeast(10)
                val enemy = EnemyUnit(
                    opponent.id,
                    opponent.name,
                    realm,
                    opponent.element,
                    opponent.description,
                    opponent.skills,
                    opponent.type == OpponentType.BOSS,
                    vitality = (baseHp / 10).coerceAtLeast(10),
                    spirit = (baseAttack / 3).coerceAtLeast(10),
                    wisdom = (baseDefense / 2).coerceAtLeast(5),
                    speed = baseSpeed,
                    willpower = (realm.order * 5 + 20).coerceAtLeast(5),
                    maxHp = baseHp,
                    maxMp = ((baseAttack / 3).coerceAtLeast(10) * 8).coerceAtLeast(50)
                )
                currentEnemy = enemy
                // A non-null arenaOpponent changes the capture rule and makes finishBattle record
                // an arena result.
                arenaOpponent = opponent

                val player = createPlayerUnit()
                val opponentUnit = createArenaOpponentUnit(opponent, enemy)
                playerUnit = player
                // Qualified because the local val hides the field of the same name.
                this@BattleViewModel.opponentUnit = opponentUnit
                roundNum = 0
                playerActedThisRound = false
                lastUsedElement = null

                battleResult.value = null
                battleLogs.value = listOf("【斗法】${playerName} 对战 ${opponent.name}")
                victory.value = null
                isBattling.value = true
                loadEquippedTalismans()
                if (bondedArtifacts.isNotEmpty()) {
                    for (artifact in bondedArtifacts) addLog("【器灵】${artifact.name}附体")
                }
                // Unlike startBattle, the heal, speed and crit totals are not applied to the
                // player unit here.
                if (equippedTalismans.isNotEmpty()) {
                    applySupportTalismans()
                    applySpecialTalismans()
                }

                currentRound.value = 1
                playerMaxHp.value = player.maxHp
                playerHp.value = player.currentHp
                playerMaxMp.value = player.maxMp
                playerMp.value = player.currentMp
                enemyName.value = opponentUnit.name
                enemyMaxHp.value = opponentUnit.maxHp
                enemyHp.value = opponentUnit.currentHp

                // The stored opponent is removed only after setup succeeds. If an exception is
                // thrown before this point, it stays in preferences.
                arenaPrefs.edit().remove("arena_pvp_opponent").apply()
                // Cleared once setup completes or fails; it marks a battle still being prepared.
                routedBattlePending.value = false
                startNewRound()
            } catch (e: Exception) {
                android.util.Log.e("BattleVM", "斗法战斗启动失败", e)
                routedBattlePending.value = false
                error.value = "战斗启动失败，请重试"
                isBattling.value = false
                victory.value = false
            }
        }
        return true
    }

    /** 觉醒战斗 — 从 SharedPreferences 读取待战数据，启动战斗 */
    fun tryStartAwakeningBattle() {
        val prefs = getApplication<Application>().getSharedPreferences("awakening", Context.MODE_PRIVATE)
        // The pending entry is removed before parsing, so a malformed entry is dropped and not
        // tried again.
        val json = prefs.getString("pending_battle", null) ?: return
        prefs.edit().remove("pending_battle").apply()
        arenaOpponent = null
        viewModelScope.launch {
            try {
                loadPlayerData()
                loadActiveFormations()
                loadBondedArtifacts()
                val obj = com.google.gson.JsonParser.parseString(json).asJsonObject
                val realmName = obj.get("realm").asString
                // valueOf throws for a name that is not a RealmType, and the catch below ends the
                // start. No realm-gap check is made here.
                val enemyRealm = RealmType.valueOf(realmName)
                val enemy = generateEnemy(enemyRealm)
                currentEnemy = enemy
                val player = createPlayerUnit()
                val opponent = createEnemyUnit(enemy)
                playerUnit = player
                opponentUnit = opponent
                roundNum = 0
                playerActedThisRound = false
                lastUsedElement = null
                battleResult.value = null
                battleLogs.value = listOf("【觉醒】${playerName} 对战 ${opponent.name}")
                victory.value = null
                isBattling.value = true
                loadEquippedTalismans()
                if (bondedArtifacts.isNotEmpty()) { for (a in bondedArtifacts) addLog("【器灵】${a.name}附体，攻+${artifactAttackBonus.toInt()} 防+${artifactDefenseBonus.toInt()}") }
                if (equippedTalismans.isNotEmpty()) { applySupportTalismans(); applySpecialTalismans() }
                currentRound.value = 1
                playerMaxHp.value = player.maxHp
                playerHp.value = player.currentHp
                playerMaxMp.value = player.maxMp
                playerMp.value = player.currentMp
                enemyName.value = opponent.name
                enemyMaxHp.value = opponent.maxHp
                enemyHp.value = opponent.currentHp
                startNewRound()
            } catch (_: Exception) {
                error.value = "Battle start failed"
                isBattling.value = false
                victory.value = false
            }
        }
    }

    /** 内部：推进一个新回合 */
    internal suspend fun startNewRound() {
        // The round counter moves forward before anything else, so logs and formation effects
        // carry the new round number.
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return

        roundNum++
        currentRound.value = roundNum

        // 回合结算在后台线程执行
        withContext(Dispatchers.Default) {
            // Only the buff upkeep runs on the Default dispatcher. The LiveData writes that follow
            // stay on the caller's main-thread scope, where setting .value is allowed.
            tickRoundBuffs(player, opponent)
        }

        addLog("── 第${roundNum}回合 ──")

        // 阵法存续回合结算
        if (activeFormations.isNotEmpty()) {
            // The remaining turns are written back so that a formation keeps counting down across
            // battles. Only the first entry is stored.
            activeFormations = FormationEngine.tickFormations(activeFormations)
            formationAttackBonus = FormationEngine.getFormationAttackBonus(activeFormations)
            formationDefenseBonus = FormationEngine.getFormationDefenseBonus(activeFormations)
            formationSpeedBonus = FormationEngine.getFormationSpeedBonus(activeFormations)
            if (activeFormations.isEmpty()) {
                addLog("【阵法】阵法效果已消散")
                formationPrefs.edit().remove("active_formation_id").remove("active_formation_turns").apply()
            } else {
                val active = activeFormations.first()
                formationPrefs.edit()
                    .putString("active_formation_id", active.formationId)
                    .putInt("active_formation_turns", active.remainingTurns)
                    .apply()
            }
        }
        // 阵法每回合效果
        for (fx in FormationEngine.getRoundEffects(activeFormations)) {
            when (fx.type) {
                "stun_enemy" -> {
                    // The chance is rolled every round. A value of 0.2 stuns 20% of the time,
                    // adding both a one-round buff and the stunned tag.
                    if (opponent.isAlive && Math.random() < fx.value) {
                        opponent.buffs.addBuff(BuffInstance(
                            id = "formation_stun_${System.currentTimeMillis()}",
                            templateId = "formation_stun",
                            name = "阵法眩晕",
                            remainingDuration = 1,
                            tags = GameplayTagContainer().apply { addTag("status.control.stunned") },
                            sourceUnitId = "formation"
                        ))
                        opponent.tags.addTag("status.control.stunned")
                        addLog("【阵法】${fx.formationName}发动，${opponent.name}陷入眩晕！")
                    }
                }
                "hp_regen" -> {
                    // Heals a fraction of max HP, for example 0.05 of 1200 gives 60. It is logged
                    // only when some HP was actually restored.
                    val healed = player.heal((player.maxHp * fx.value).toInt())
                    if (healed > 0) addLog("【阵法】${fx.formationName}回春之力，恢复${healed}点生命")
                }
                "demon_damage" -> {
                    // Hits only opponents tagged enemy.demon, for a fraction of their max HP: 0.05
                    // of 2000 deals 100.
                    if (opponent.isAlive && opponent.tags.hasTag("enemy.demon")) {
                        val dmg = (opponent.maxHp * fx.value).toInt()
                        opponent.takeDamage(dmg)
                        addLog("【阵法】${fx.formationName}伏魔之力，对妖魔造成${dmg}点伤害")
                    }
                }
            }
        }

        // The player moves first on equal speed. When the enemy is faster, it acts first, and the
        // player's turn follows only if both are still alive.
        if (player.attributes.getValue(AttributeType.SPEED) >= opponent.attributes.getValue(AttributeType.SPEED)) {
            presentPlayerTurn()
        } else {
            executeEnemyTurn()
            if (player.isAlive && opponent.isAlive) {
                presentPlayerTurn()
            }
        }
    }

    /** 内部：呈现玩家选择 — UI处理在主线程 */
    internal fun presentPlayerTurn() {
        val player = playerUnit ?: return

        val skills = player.abilities.getAbilities()
        // A skill can be chosen only if it is usable and the player has enough MP. A cost of 12
        // with 10 MP shows the skill as unusable.
        val entries = skills.map { ab ->
            SkillChoice(
                id = ab.id,
                name = ab.name,
                cost = ab.cost,
                cooldown = ab.cooldown,
                currentCooldown = ab.currentCooldown,
                baseDamage = ab.baseDamage,
                element = ab.element,
                canUse = ab.canUse() && player.currentMp >= ab.cost
            )
        }

        availableSkills.value = entries
        waitingForPlayer.value = true
        turnMessage.value = "请选择技能"
    }

    /** 玩家选择技能 */
    fun playerChooseSkill(skillId: String) {
        // The gate is cleared synchronously before the coroutine starts, so a second tap cannot
        // start a second turn.
        if (waitingForPlayer.value != true) return
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        waitingForPlayer.value = false
        turnMessage.value = ""

        viewModelScope.launch { playerChooseSkillTurn(player, skillId, opponent) }
    }

    /** 玩家选择防御 */
    fun playerDefend() {
        if (waitingForPlayer.value != true) return
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        waitingForPlayer.value = false
        turnMessage.value = ""

        // The buff lasts one round and is added before the coroutine starts, so it is already in
        // place when the enemy acts.
        player.buffs.addBuff(BuffInstance(
            id = "defend_${System.currentTimeMillis()}",
            templateId = "defend",
            name = "防御",
            remainingDuration = 1,
            sourceUnitId = "player"
        ))
        addLog("${playerName}进入防御姿态，本回合减伤50%")

        lastUsedElement = null

        viewModelScope.launch { playerDefendTurn(player, opponent) }
    }

    /** 玩家尝试逃跑 */
    fun playerFlee() {
        if (waitingForPlayer.value != true) return
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        waitingForPlayer.value = false

        val baseChance = 0.3
        val pSpeed = player.attributes.getValue(AttributeType.SPEED)
        val eSpeed = opponent.attributes.getValue(AttributeType.SPEED)
        // The flee chance is 0.3 plus 0.01 for each point of speed advantage, clamped to 0.1..0.8.
        // Speed 50 against 30 gives 0.5, and speed 10 against 60 gives the floor of 0.1.
        val chance = (baseChance + (pSpeed - eSpeed) * 0.01).coerceIn(0.1, 0.8)
        val roll = Math.random()

        if (talismanFleeGuaranteed || roll < chance) {
            if (talismanFleeGuaranteed) {
                addLog("【符箓】传送符发动，瞬间脱离战斗！")
                val specialTalisman = equippedTalismans.firstOrNull { it.type == TalismanType.SPECIAL }
                // Spends one charge of the first special talisman and then removes every exhausted
                // talisman, whatever its type.
                if (specialTalisman != null) { specialTalisman.remainingUses--; equippedTalismans.removeAll { it.remainingUses <= 0 } }
            }
            addLog("${playerName}成功逃离战斗！")
            // A successful flee skips finishBattle, so nothing is settled, recorded or saved.
            isBattling.value = false
            waitingForPlayer.value = false
            availableSkills.value = emptyList()
            victory.value = null
        } else {
            addLog("${playerName}逃跑失败！")
            viewModelScope.launch { playerFleeSteps(pSpeed, eSpeed, player, opponent) }
        }
    }

    /** 检查是否有一方死亡，有则结束战斗 */
    internal suspend fun checkBattleEnd() {
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        // The player's death is checked first, so when both units are down the battle counts as a
        // loss.
        if (!player.isAlive) {
            addLog("${player.name}被击败！")
            finishBattle(false); return
        }
        if (!opponent.isAlive) {
            addLog("${opponent.name}被击败！")
            finishBattle(true); return
        }
    }

    /** 执行敌人回合 */
    internal suspend fun executeEnemyTurn() {
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return

        turnMessage.value = "${opponent.name} 行动中.."
        // The pause gives the UI time to show the message before the enemy acts.
        kotlinx.coroutines.delay(600)

        // 敌人行动 — 在主线程（enemyTurnAction 写战斗日志 LiveData）
        enemyTurnAction(opponent, player)

        // 阵法"天罚护体" — 免疫控制
        if (FormationEngine.isImmuneControl(activeFormations)) {
            // Control effects are found by substrings in the buff template id and are removed only
            // after the enemy has acted.
            val buffs = player.buffs.getAllBuffs()
            val controls = buffs.filter {
                it.templateId.contains("stun") || it.templateId.contains("freeze") ||
                it.templateId.contains("control") || it.templateId.contains("silence")
            }
            for (c in controls) {
                player.buffs.removeBuff(c.id)
                addLog("【阵法】天罚护体，免疫控制：${c.name}")
            }
        }

        // 符箓"清心符" — 免疫控制
        if (talismanImmuneControl) {
            val buffs = player.buffs.getAllBuffs()
            val controls = buffs.filter {
                it.templateId.contains("stun") || it.templateId.contains("freeze") ||
                it.templateId.contains("control") || it.templateId.contains("silence")
            }
            for (c in controls) {
                player.buffs.removeBuff(c.id)
                addLog("【符箓】清心符生效，免疫控制：${c.name}")
            }
        }

        // 防御符箓 — 装备了防御符箓时在敌人行动后触发一次
        if (equippedTalismans.any { it.type == TalismanType.DEFENSE } && !talismanDefenseActive) {
            applyDefenseTalismans()
            if (talismanDamageReduction > 0) {
                val reduced = (player.attributes.getValue(AttributeType.DAMAGE_REDUCTION) + talismanDamageReduction).coerceAtMost(0.8)
                player.attributes.setValue(AttributeType.DAMAGE_REDUCTION, reduced)
                addLog("【符箓】符箓护体，减伤+${(talismanDamageReduction * 100).toInt()}%")
            }
        }

        // 符箓 — 免疫一次致命伤害
        if (talismanImmuneFatal && !player.isAlive) {
            player.revive(1)
            talismanImmuneFatal = false
            addLog("【符箓】金刚符护体，免于致命一击！")
        }

        updateUnitStates()

        turnMessage.value = ""

        // Only the player's death is handled here. A dead opponent is left for the callers' end
        // checks.
        if (!player.isAlive) {
            addLog("${player.name}被击败！")
            finishBattle(false)
        }

        // The check runs after every enemy turn, which lets a weakened beast become capturable.
        checkCaptureAvailability()
    }

    /** 刷新血条状态 */
    internal fun updateUnitStates() {
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        // The displayed values are clamped at 0, while the units themselves may go lower.
        playerHp.value = player.currentHp.coerceAtLeast(0)
        playerMp.value = player.currentMp.coerceAtLeast(0)
        enemyHp.value = opponent.currentHp.coerceAtLeast(0)
    }

    /** 完成战斗 */
    internal suspend fun finishBattle(playerWon: Boolean) {
        // Without a current enemy nothing is settled or recorded; a battle already finished (the
        // enemy turn and the player's turn both end a lost battle) is settled once.
        val enemy = currentEnemy ?: return
        if (isBattling.value != true) return
        victory.value = playerWon
        isBattling.value = false
        waitingForPlayer.value = false
        availableSkills.value = emptyList()

        // 符箓：保存剩余使用次数
        saveEquippedTalismans()
        // 斗法：按竞技场规则记积分、连胜与战绩
        arenaOpponent?.let { PKViewModel.recordArenaBattle(getApplication(), playerWon, it) }

        // 每日任务+周目标进度
        val healthManager = com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress(getApplication())
        // The daily and weekly battle counters go up for every settled battle, not only for arena
        // fights.
        healthManager.incrementDaily("pk_battles")
        if (playerWon) healthManager.incrementDaily("pk_wins")
        healthManager.incrementWeekly("pk_battles")
        com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel.reportProgress(getApplication(), "battle", 1)

        // 剧情进度更新
        if (playerWon) {
            val ctx = getApplication<Application>()
            val storyPrefs = ctx.getSharedPreferences("story_progress", Context.MODE_PRIVATE)
            val currentProgress = com.bravalin.insaitjoyball.zhutian.engine.guide.StoryEngine.loadProgress(storyPrefs)
            // The story progress moves forward by the template id of the defeated enemy, which is
            // the opponent id for arena battles.
            val updated = com.bravalin.insaitjoyball.zhutian.engine.guide.StoryEngine.onBattleVictory(enemy.templateId, currentProgress)
            com.bravalin.insaitjoyball.zhutian.engine.guide.StoryEngine.saveProgress(storyPrefs, updated)
        }

        // The lines returned here are logged before battleResult is set, so the final log inside
        // BattleResult contains them.
        val settlement = settleBattleReward(playerWon, enemy)

        addLog(if (playerWon) "══ 大获全胜！══" else "══ 惜败而归 ══")
        settlement.forEach { addLog(it) }

        if (playerWon) {
            // PK胜利写入世界动静
            writeGossip("斗法", "${playerName}在斗法中击败${enemy.name}，威名远扬！")
        }
        // 结算卡与复活按钮读 battleResult
        battleResult.value = BattleResult(
            if (playerWon) playerName else enemy.name, if (playerWon) enemy.name else playerName,
            roundNum, battleLogs.value ?: emptyList(), null, null
        )
    }

    internal fun addLog(msg: String) {
        // Creates a new list on each call instead of changing the old one. Setting .value requires
        // the main thread.
        val current = battleLogs.value ?: emptyList()
        battleLogs.value = current + msg
    }

    /** 写入世界传闻事件 */
    private fun writeGossip(type: String, message: String) {
        val ts = System.currentTimeMillis()
        // The key uses the local date in the default locale, so each day collects its events under
        // its own key.
        val dateStr = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date(ts))
        val key = "game_events_$dateStr"
        val raw = gossipPrefs.getStringSet(key, emptySet()) ?: emptySet()
        // The set is copied before adding, as Android requires for sets returned by getStringSet.
        val updated = raw.toMutableSet()
        updated.add("$ts:$type:$message")
        gossipPrefs.edit().putStringSet(key, updated).apply()
    }

    /** 生成敌人 */
    fun generateEnemy(realm: RealmType): EnemyUnit {
        val template = enemyGenerator.generate(realm)
        return enemyGenerator.scaleToRealm(template, realm)
    }

    /** 战后结算 — 发放奖励并记录战斗 */
    private suspend fun settleBattleReward(playerWon: Boolean, enemy: EnemyUnit): List<String> {
        // The reward base is the enemy's realm order plus 1, with negative orders treated as 0. A
        // boss win at order 3 gives 4×18×3=216 experience, 144 stones and 12 materials. A loss at
        // order 3 gives 16 experience.
        val realmReward = enemy.realm.order.coerceAtLeast(0) + 1
        val bossMultiplier = if (enemy.isBoss) 3 else 1
        val cultivator = cultivatorRepository.getActiveCultivator()
        val lines = mutableListOf<String>()

        // With no active cultivator there are no rewards and no battle record.
        if (cultivator == null) return lines

        if (!playerWon) {
            if (talismanNoExpLoss) {
                lines.add("护身符生效，修为无损")
            } else {
                val expGain = realmReward * 4
                // Experience is capped at the cultivator's expCap, both on a win and on a loss.
                val updatedExp = minOf(cultivator.cultivationProgress.cultivationExp + expGain, cultivator.cultivationProgress.expCap)
                cultivatorRepository.updateCultivationExp(cultivator.id, updatedExp)
                lines.add("安慰修为 +$expGain")
            }
        } else {
            val expGain = realmReward * 18 * bossMultiplier
            val stoneGain = realmReward * 12 * bossMultiplier
            val materialQty = realmReward * bossMultiplier
            cultivatorRepository.addSpiritStones(cultivator.id, stoneGain.toLong())
            val updatedExp = minOf(cultivator.cultivationProgress.cultivationExp + expGain, cultivator.cultivationProgress.expCap)
            cultivatorRepository.updateCultivationExp(cultivator.id, updatedExp)
            val material = Item(
                name = "${enemy.name}内丹",
                type = ItemType.MATERIAL,
                quantity = materialQty,
                quality = when {
                    enemy.realm.order >= RealmType.DA_CHENG.order -> Quality.HEAVEN
                    enemy.realm.order >= RealmType.HUA_SHEN.order -> Quality.EARTH
                    enemy.realm.order >= RealmType.JIN_DAN.order -> Quality.MYSTIC
                    enemy.realm.order >= RealmType.ZHU_JI.order -> Quality.SPIRIT
                    else -> Quality.COMMON
                },
                description = "从${enemy.name}处获得的战斗材料。",
                materialType = MaterialType.MONSTER
            )
            inventoryRepository.addItem(cultivator.id, material)
            lines.add("修为 +$expGain")
            lines.add("灵石 +$stoneGain")
            lines.add("材料 +$materialQty")
        }

        // Every settled battle is saved with challengeType "pve", arena fights included.
        val record = BattleRecord(
            id = "",
            cultivatorId = cultivator.id,
            challengeType = "pve",
            opponentCultivatorId = enemy.templateId,
            battleResult = if (playerWon) "victory" else "defeat",
            battleReport = if (playerWon) "胜利" else "失败"
        )
        battleRepository.saveBattleRecord(record)
        return lines
    }

    private suspend fun loadPlayerData() {
        val cultivator = cultivatorRepository.getActiveCultivator()

        // 灵兽数据不依赖修士，所有分支都需要加载
        if (cultivator == null) {
            // The beast is still loaded without a cultivator, while every other player field keeps
            // its previous value.
            loadPlayerBeast()
            return
        }

        computedAttrs = try {
            val destinyPrefs = getApplication<Application>().getSharedPreferences("destiny", Context.MODE_PRIVATE)
            val ownedDestinyIds = destinyPrefs.getStringSet("owned_destinies", emptySet())?.toList() ?: emptyList()

            // The destructured loadout supplies both the base cultivator data and the equipment
            // passed in as extra artifacts.
            val (baseCultivator, equipModels) = itemRepository.getAttributeEquipmentLoadout(cultivator)
            val calculator = com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator()
            val skillModels = itemRepository.getCombinedSkillModels(cultivator)
            val techniqueModels = itemRepository.getCombinedTechniqueModels(cultivator)
            calculator.calculateFromCultivatorData(baseCultivator, skillModels, techniqueModels, ownedDestinyIds, extraArtifacts = equipModels)
        } catch (e: Exception) {
            android.util.Log.e("BattleVM", "属性计算失败，使用默认值", e)
            null
        }

        playerName = cultivator.name
        playerNameLiveData.value = cultivator.name
        playerRealm = cultivator.realm
        // The skills are loaded outside the attribute try, so a failure leaves an empty list while
        // the attributes may still be valid.
        playerSkills = try {
            itemRepository.getCombinedSkillModels(cultivator)
        } catch (e: Exception) {
            android.util.Log.e("BattleVM", "技能解析失败", e)
            emptyList()
        }
        // Not guarded. An exception here reaches the caller's catch and ends the battle start.
        playerTechniquesJson = JsonHelper.toJson(itemRepository.getCombinedTechniqueModels(cultivator))
        loadPlayerBeast()
    }

    private fun refreshBattleConsumables() {
        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
                val consumables = inventoryRepository.getConsumables(cultivator.id)
                // Only pills with a positive quantity are listed. Errors keep the previous list.
                battleConsumables.value = consumables.filter {
                    it.consumableType == ConsumableType.PILL && it.quantity > 0
                }
            } catch (_: Exception) {
            }
        }
    }

    fun useBattleItem(item: Item) {
        if (waitingForPlayer.value != true) return
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        // The gate is closed at once. The failure branches below open it again so the player can
        // still act this turn.
        waitingForPlayer.value = false
        turnMessage.value = ""

        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
                // One unit of the item is consumed before any effect runs. If an exception is
                // thrown later, the item stays used while the turn is given back.
                val consumed = inventoryRepository.consumeItemByName(cultivator.id, item.name, 1)
                if (!consumed) {
                    itemUseResult.value = "物品不足"
                    waitingForPlayer.value = true
                    return@launch
                }
                var result = ""
                val playerMaxHpRaw = player.maxHp

                // 丹药效果 — 优先从 item.effects 读取，否则根据名称和品质推断
                val effects = item.effects.ifEmpty {
                    inferPillEffects(item, playerMaxHpRaw)
                }
                // Every branch sets a non-empty result, so only the first effect of an item is
                // applied.
                for (eff in effects) {
                    when (eff.type) {
                        EffectType.HEAL -> {
                            // Without an amount parameter the heal is a quarter of max HP: 200 on
                            // a max HP of 800.
                            val amount = (eff.params?.get("amount") as? Number)?.toInt()
                                ?: (playerMaxHpRaw / 4)
                            result = "恢复${player.heal(amount)}点气血"
                        }
                        EffectType.CONSUME_ADD_BUFF -> {
                            val dur = (eff.params?.get("duration") as? Number)?.toInt() ?: 3
                            // Spirit rises by 20% at once, for example 50 becomes 60. The buff
                            // added below records the duration.
                            val bonus = (player.attributes.getValue(AttributeType.SPIRIT) * 0.2).toInt()
                            val boosted = player.attributes.getValue(AttributeType.SPIRIT) + bonus
                            player.attributes.setValue(AttributeType.SPIRIT, boosted)
                            player.buffs.addBuff(BuffInstance(
                                id = "pill_buff_${System.currentTimeMillis()}",
                                templateId = "pill_buff",
                                name = item.name,
                                remainingDuration = dur,
                                    sourceUnitId = "player"
                            ))
                            result = "神识大涨+${bonus}，持续${dur}回合"
                        }
                        EffectType.CONSUME_STAT_MODIFIER -> {
                            // The expRate parameter, 0.2 by default, is used here as the fraction
                            // of max HP to heal.
                            val rate = (eff.params?.get("expRate") as? Number)?.toDouble() ?: 0.20
                            result = "恢复${player.heal((playerMaxHpRaw * rate).toInt())}点气血"
                        }
                        else -> {
                            result = "恢复${player.heal(playerMaxHpRaw / 5)}点气血"
                        }
                    }
                    if (result.isNotEmpty()) break
                }
                if (result.isEmpty()) {
                    result = "恢复${player.heal(playerMaxHpRaw / 4)}点气血"
                }

                addLog("【丹药】${playerName}服用${item.name}，$result")
                itemUseResult.value = "${item.name}：$result"
                playerHp.value = player.currentHp
                playerMp.value = player.currentMp
                refreshBattleConsumables()

                kotlinx.coroutines.delay(300)
                // Ends the battle if someone is down. Otherwise the enemy answers and a new round
                // begins.
                if (!player.isAlive || !opponent.isAlive) {
                    checkBattleEnd()
                    return@launch
                }

                executeEnemyTurn()
                if (!player.isAlive || !opponent.isAlive) {
                    checkBattleEnd()
                    return@launch
                }
                kotlinx.coroutines.delay(400)
                startNewRound()
            } catch (e: Exception) {
                itemUseResult.value = "使用失败"
                waitingForPlayer.value = true
            }
        }
    }

    /** 根据品质和名称推断丹药效果（当 item.effects 为空时的回退） */
    private fun inferPillEffects(item: Item, playerMaxHp: Int): List<EffectConfig> {
        val name = item.name
        val desc = item.description ?: ""
        // Pills are sorted by keywords found in the name or description, and health keywords are
        // checked first.
        val isHpPill = listOf("气血", "回春", "护脉", "回气").any { name.contains(it) || desc.contains(it) }
        val isSpiritPill = listOf("斩妖", "清心", "聚灵").any { name.contains(it) || desc.contains(it) }
        val qualityOrder = item.quality.order
        return when {
            // The healing fraction grows by 0.05 per quality order: order 2 on a max HP of 1000
            // heals (0.35×1000)=350.
            isHpPill -> listOf(EffectConfig(type = EffectType.HEAL, params = mapOf("amount" to (playerMaxHp * (0.25 + qualityOrder * 0.05)).toInt())))
            isSpiritPill -> listOf(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("duration" to 3, "buffName" to item.name)))
            else -> listOf(EffectConfig(type = EffectType.HEAL, params = mapOf("amount" to (playerMaxHp * (0.20 + qualityOrder * 0.05)).toInt())))
        }
    }

    /** 创建玩家战斗单元 — 完整属性 + 修士功法技能 */
    private fun createPlayerUnit(): Unit {
        val raw = computedAttrs

        // Calculated attributes are clamped to safe ranges, and the fixed values below are used
        // when no calculation is available.
        val baseAttrs = if (raw != null) {
            Attributes(
                vitality = raw.final.vitality.coerceAtLeast(10),
                spirit = raw.final.spirit.coerceAtLeast(10),
                wisdom = raw.final.wisdom.coerceAtLeast(5),
                speed = raw.final.speed.coerceAtLeast(10),
                willpower = raw.final.willpower.coerceAtLeast(5),
                critRate = raw.final.critRate.coerceIn(0.01, 0.95),
                critDamage = raw.final.critDamage.coerceAtLeast(1.0),
                damageReduction = raw.final.damageReduction.coerceIn(0.0, 0.8),
                hitRate = raw.final.hitRate.coerceIn(0.5, 1.0),
                dodgeRate = raw.final.dodgeRate.coerceIn(0.0, 0.5)
            )
        } else {
            Attributes(
                vitality = 60, spirit = 50, wisdom = 40, speed = 40, willpower = 35,
                critRate = 0.08, critDamage = 1.5, damageReduction = 0.04,
                hitRate = 0.95, dodgeRate = 0.04
            )
        }

        // 功法加成直接修改属性
        val (rawFlatBonuses, rawPercentBonuses) = if (raw != null) {
            // AttributeCalculator已包含功法加成，跳过重复应用
            Pair(emptyMap(), emptyMap())
        } else {
            // Collects STAT_MODIFIER effects per stat. A stat of "all" covers all five base stats,
            // and a missing modType counts as percent.
            try {
                val techniques: List<Technique> =
                    JsonHelper.gson.fromJson(
                        playerTechniquesJson,
                        object : com.google.gson.reflect.TypeToken<List<Technique>>() {}.type
                    ) ?: emptyList()
                val statKeys = listOf("vitality", "spirit", "wisdom", "speed", "willpower")
                val flat = mutableMapOf<String, Int>()
                val percent = mutableMapOf<String, Double>()
                for (tech in techniques) {
                    for (eff in tech.effects) {
                        if (eff.type != EffectType.STAT_MODIFIER) continue
                        val statKey = eff.params?.get("stat") as? String ?: continue
                        val modType = eff.params?.get("modType") as? String ?: "percent"
                        val modValue = (eff.params?.get("value") as? Number)?.toDouble() ?: 0.0
                        val targets = if (statKey == "all") statKeys else listOf(statKey)
                        for (t in targets) {
                            if (t in statKeys) {
                                if (modType == "flat") flat[t] = (flat[t] ?: 0) + modValue.toInt()
                                else percent[t] = (percent[t] ?: 0.0) + modValue
                            }
                        }
                    }
                }
                Pair(flat.toMap(), percent.toMap())
            } catch (_: Exception) {
                Pair(emptyMap(), emptyMap())
            }
        }

        // 只在回退属性时直接应用功法加成（AttributeCalculator已包含功法加成）
        val adjustedAttrs = if (raw == null) {
            fun mod(base: Int, key: String): Int {
                val flat = rawFlatBonuses.getOrDefault(key, 0)
                val pct = rawPercentBonuses.getOrDefault(key, 0.0)
                // Applies (base + flat) × (1 + percent), with a floor of 1. A base of 40 with +10
                // flat and +0.2 percent gives 60.
                return ((base + flat) * (1 + pct)).toInt().coerceAtLeast(1)
            }
            baseAttrs.copy(
                vitality = mod(baseAttrs.vitality, "vitality"),
                spirit = mod(baseAttrs.spirit, "spirit"),
                wisdom = mod(baseAttrs.wisdom, "wisdom"),
                speed = mod(baseAttrs.speed, "speed"),
                willpower = mod(baseAttrs.willpower, "willpower")
            )
        } else baseAttrs
        // 合并器灵、阵法等加成
        val finalAttrs = BattleAssembler.mergeBonusesPublic(adjustedAttrs, emptyList(), bondedArtifacts, activeFormations, null)
        // 阵法必定暴击
        val attrs = if (FormationEngine.isCritGuaranteed(activeFormations)) {
            // A guaranteed crit overrides the merged crit rate after the merge.
            finalAttrs.copy(critRate = 1.0)
        } else finalAttrs

        // Max HP is vitality × 10 plus the artifact HP, with a floor of 100: vitality 60 with +50
        // gives 650.
        val maxHp = (attrs.vitality * 10 + artifactHpBonus).coerceAtLeast(100)
        val maxMp = (attrs.spirit * 8 + artifactMpBonus).coerceAtLeast(50)

        val u = Unit(PLAYER_ID, playerName, maxHp, maxMp, attrs)

        // 基础攻击技能（通用保底）
        val baseDmg = (attrs.spirit * 0.8).toInt().coerceAtLeast(10)
        u.abilities.addAbility(BasicAttack(baseDamage = baseDmg))

        // 从修士自身技能构建可选技能列表
        if (playerSkills.isNotEmpty()) {
            // Only the first four skills are used. The multiplier is read only when stored as a
            // Double, so any other value falls back to 1.5.
            for (s in playerSkills.take(4)) {
                val mult = (s.effects.firstOrNull()?.params?.get("multiplier") as? Double) ?: 1.5
                val atype = when (s.effects.firstOrNull()?.type) {
                    EffectType.DAMAGE -> "attack"
                    EffectType.HEAL -> "heal"
                    EffectType.ADD_BUFF -> "buff"
                    else -> "attack"
                }
                u.abilities.addAbility(ActiveSkill(
                    id = s.id,
                    name = s.name,
                    cost = s.manaCost.coerceAtLeast(8),
                    cooldown = s.cooldown.coerceAtLeast(1),
                    element = s.element.name.lowercase(),
                    baseDamage = (baseDmg * mult).toInt(),
                    skillType = atype
                ))
            }
        } else {
            // 保底技能（修士无技能时）
            u.abilities.addAbility(ActiveSkill(
                id = "skill_qi_blast", name = "灵气冲击", cost = 8, cooldown = 2, element = "none",
                baseDamage = (baseDmg * 1.8).toInt(), skillType = "attack"
            ))
            // These fallback skills unlock by realm order, so a higher realm gets every skill of
            // the lower thresholds as well.
            if (playerRealm.order >= RealmType.ZHU_JI.order) {
                u.abilities.addAbility(ActiveSkill(
                    id = "skill_heal", name = "归元术", cost = 12, cooldown = 3, element = "water",
                    baseDamage = (baseDmg * 1.2).toInt(), skillType = "heal"
                ))
            }
            if (playerRealm.order >= RealmType.JIN_DAN.order) {
                u.abilities.addAbility(ActiveSkill(
                    id = "skill_buff", name = "金钟护体", cost = 10, cooldown = 4, element = "metal",
                    baseDamage = (baseDmg * 0.8).toInt(), skillType = "buff"
                ))
            }
            if (playerRealm.order >= RealmType.YUAN_YING.order) {
                u.abilities.addAbility(ActiveSkill(
                    id = "skill_ultimate", name = "元婴天雷", cost = 20, cooldown = 5, element = "thunder",
                    baseDamage = (baseDmg * 3.5).toInt(), skillType = "attack"
                ))
            }
        }

        return u
    }

    /**
     * 创建敌人战斗单元。
     * 基于模板属性 + 原始中文名称 + 按元素匹配的技能池
     */
    private fun createEnemyUnit(enemy: EnemyUnit): Unit {
        // Bosses get fixed higher crit, crit damage, reduction and dodge values. Everything else
        // comes from the template.
        val attrs = Attributes(
            vitality = enemy.vitality,
            spirit = enemy.spirit,
            wisdom = enemy.wisdom,
            speed = enemy.speed,
            willpower = enemy.willpower,
            critRate = if (enemy.isBoss) 0.10 else 0.05,
            critDamage = if (enemy.isBoss) 1.8 else 1.5,
            damageReduction = if (enemy.isBoss) 0.08 else 0.03,
            hitRate = 0.92,
            dodgeRate = if (enemy.isBoss) 0.08 else 0.04
        )

        // Enemy damage scales from spirit × 0.6, with a floor of 8. Skill ids are numbered from
        // enemy_skill_0.
        val baseDmg = (attrs.spirit * 0.6).toInt().coerceAtLeast(8)
        val u = Unit(ENEMY_ID, enemy.name, enemy.maxHp, enemy.maxMp, attrs)
        u.abilities.addAbility(BasicAttack(baseDamage = baseDmg))

        // 按元素匹配的技能模板构建可用技能
        var idx = 0
        for (tpl in selectEnemySkills(enemy)) {
            val mult = (tpl.effects.firstOrNull()?.params?.get("multiplier") as? Double) ?: 1.5
            val atype = when (tpl.effects.firstOrNull()?.type) {
                EffectType.DAMAGE -> "attack"
                EffectType.HEAL -> "heal"
                EffectType.ADD_BUFF -> "buff"
                else -> "attack"
            }
            u.abilities.addAbility(ActiveSkill(
                id = "enemy_skill_$idx",
                name = tpl.name,
                cost = tpl.cost.coerceAtLeast(6),
                cooldown = tpl.cooldown.coerceAtLeast(1),
                element = tpl.element.name.lowercase(),
                baseDamage = (baseDmg * mult).toInt(),
                skillType = atype
            ))
            idx++
        }

        return u
    }

    private fun createArenaOpponentUnit(opponent: ArenaOpponent, enemy: EnemyUnit): Unit {
        val attrs = Attributes(
            vitality = enemy.vitality,
            spirit = enemy.spirit,
            wisdom = enemy.wisdom,
            speed = enemy.speed,
            willpower = enemy.willpower,
            critRate = if (enemy.isBoss) 0.10 else 0.05,
            critDamage = if (enemy.isBoss) 1.8 else 1.5,
            damageReduction = (opponent.defense / 2000.0).coerceIn(0.02, if (enemy.isBoss) 0.14 else 0.10),
            hitRate = 0.92,
            dodgeRate = if (enemy.isBoss) 0.08 else 0.04
        )
        val baseDmg = (opponent.attack * 0.55).toInt().coerceAtLeast(8)
        val u = Unit(ENEMY_ID, opponent.name, opponent.hp.coerceAtLeast(100), enemy.maxMp.coerceAtLeast(50), attrs)
        u.abilities.addAbility(BasicAttack(baseDamage = baseDmg))
        // At most three skills are built. Costs run 6, 10, 14, cooldowns 2, 3, 4 and damage
        // multipliers 1.25, 1.5, 1.75. Names containing any of the four listed characters become
        // zero-damage buffs.
        opponent.skills.take(3).forEachIndexed { index, skillName ->
            val isBuff = skillName.contains("护") || skillName.contains("盾") || skillName.contains("气") || skillName.contains("愈")
            u.abilities.addAbility(ActiveSkill(
                id = "arena_${opponent.id}_$index",
                name = skillName,
                cost = 6 + index * 4,
                cooldown = 2 + index,
                element = opponent.element.name.lowercase(),
                baseDamage = if (isBuff) 0 else (baseDmg * (1.25 + index * 0.25)).toInt(),
                skillType = if (isBuff) "buff" else "attack"
            ))
        }
        return u
    }

    /**
     * 从技能池中按模板元素选择1-3个敌人技能。
     * 优先使用同元素攻击技能，没有则从所有攻击技能中随机选取。
     */
    private fun selectEnemySkills(enemy: EnemyUnit): List<com.bravalin.insaitjoyball.zhutian.preset.SkillPool.SkillTemplate> {
        val allSkills = com.bravalin.insaitjoyball.zhutian.preset.SkillPool.allSkills
        // 按元素筛选
        val matching = allSkills.filter { it.element == enemy.element }
        // 只选含伤害效果的
        val effective = matching.filter { tpl ->
            tpl.effects.any { it.type == EffectType.DAMAGE }
        }
        // Without a damage skill of the enemy's element, a boss draws 3 random damage skills and
        // other enemies draw 2.
        if (effective.isEmpty()) {
            // 回退：选任意元素的攻击技能
            val fallback = allSkills.filter { tpl ->
                tpl.effects.any { it.type == EffectType.DAMAGE }
            }
            return fallback.shuffled().take(if (enemy.isBoss) 3 else 2)
        }
        // With a matching pool of three, a non-boss and a boss both end up with 2 skills. With a
        // pool of one, both get exactly 1.
        val selected = mutableListOf<com.bravalin.insaitjoyball.zhutian.preset.SkillPool.SkillTemplate>()
        // 第一个必选：主攻技能
        selected.add(effective.random())
        // Boss 额外一个
        if (enemy.isBoss && effective.size > 1) {
            selected.add(effective.filter { it !in selected }.random())
        }
        // 不足两个时再补充一个同元素技能
        if (selected.size < 2 && effective.size > 1) {
            selected.add(effective.filter { it !in selected }.random())
        }
        return selected
    }

    /** 简要描述阵法效果（供战斗开场日志用） */
    private fun describeFormationEffectBrief(key: String, value: Double): String {
        // Fractions are shown as whole percentages, so 0.15 reads as 15%. A negative speed value
        // is labeled as slowing the enemy, and an unknown key is returned unchanged.
        if (key == FormationEffectKey.ATTACK_BONUS.key) return "攻击+${(value * 100).toInt()}%"
        if (key == FormationEffectKey.DEFENSE_BONUS.key) return "防御+${(value * 100).toInt()}%"
        if (key == FormationEffectKey.SPEED_BONUS.key) return (if (value < 0) "敌方速度" else "速度+") + "${(value * 100).toInt()}%"
        if (key == FormationEffectKey.CULTIVATION_BONUS.key) return "修炼+${(value * 100).toInt()}%"
        if (key == FormationEffectKey.ENEMY_STUN_CHANCE.key) return "眩晕${(value * 100).toInt()}%"
        if (key == FormationEffectKey.IMMUNE_CONTROL.key) return "免疫控制"
        if (key == FormationEffectKey.HP_REGEN.key) return "回血${(value * 100).toInt()}%"
        if (key == FormationEffectKey.DEMON_DAMAGE.key) return "对魔x$value"
        if (key == FormationEffectKey.ALL_STAT_BONUS.key) return "全属性+${(value * 100).toInt()}%"
        if (key == FormationEffectKey.CRIT_GUARANTEED.key) return "必暴"
        if (key == FormationEffectKey.ARTIFACT_RESONANCE_BONUS.key) return "共鸣+${(value * 100).toInt()}%"
        if (key == FormationEffectKey.EMBEDDED_BONUS.key) return "嵌入+${(value * 100).toInt()}%"
        return key
    }

    fun getBattleReviveAdUsedToday(): Int {
        // The key uses a US-locale date, so the count starts again each day.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("battle_revive_ad_$today", 0)
    }

    fun getBattleReviveAdRemaining(): Int {
        // Two revives are allowed per day. The remaining count never drops below 0.
        return (2 - getBattleReviveAdUsedToday()).coerceAtLeast(0)
    }

    /**
     * Changes only the displayed values, the battle flags and the stored counter. The two Unit
     * objects are left untouched.
     */
    fun reviveByAd(): Boolean {
        if (getBattleReviveAdUsedToday() >= 2) return false
        val maxHp = playerMaxHp.value ?: 0
        playerHp.value = (maxHp * 0.5).toInt()
        playerMp.value = playerMaxMp.value ?: 0
        isBattling.value = false
        battleResult.value = null
        victory.value = null

        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        adPrefs.edit().putInt("battle_revive_ad_$today", getBattleReviveAdUsedToday() + 1).apply()
        return true
    }
}
