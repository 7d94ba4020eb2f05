/*
 * Runs a duel mode capped at five attempts per day. findOpponent picks a preset opponent for the
 * player's realm and scales its power from the player's. From there, startPK fights the whole
 * battle locally with BattleEngine, while startArenaBattle instead saves the opponent as JSON for
 * a separate turn-based battle screen. Player stats are loaded from the database on the IO
 * dispatcher into the cached fields, which executeRealPK then reads. Both paths record score,
 * streak and the last five results in the "pk_data" preferences through the companion's
 * recordArenaResult, and startPK also adds stone and experience rewards to the active cultivator.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.ActiveSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BasicAttack
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleEngine
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.preset.LocalArenaSystem
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.ui.screen.ArenaOpponent
import com.bravalin.insaitjoyball.zhutian.ui.screen.BattleRecord
import com.bravalin.insaitjoyball.zhutian.ui.screen.OpponentType
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 斗法 PK ViewModel
 *
 * 数据源：本地仙门斗法系统，本地计算。
 */
class PKViewModel(application: Application) : AndroidViewModel(application) {

    private val progress = OfflineProgress(application)

    /**
     * Holds win_streak, the per-day attempts_ counters, arena_record, arena_history and the two
     * powers saved by startArenaBattle, and is shared by name with the companion functions.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("pk_data", Context.MODE_PRIVATE)

    private val db = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(db.cultivatorDao())
    private val itemRepository = ItemRepository(
        db.itemDefinitionDao(),
        db.playerSkillDao(), db.playerTechniqueDao(), db.playerInventoryDao(),
    )

    /**
     * Counts ad refills per day under pk_ad_ keys, separately from the attempt counters.
     */
    private val adPrefs: SharedPreferences = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    /**
     * Drives both the choice of opponent and the random power factor in findOpponent.
     */
    private val random = Random()

    /**
     * Null means no opponent has been picked yet or the realm has no preset opponents, and both
     * start methods then do nothing.
     */
    private val _currentOpponent = MutableLiveData<PKOpponent?>()
    val currentOpponent: LiveData<PKOpponent?> = _currentOpponent

    private val _pkResult = MutableLiveData<PKResult?>()
    val pkResult: LiveData<PKResult?> = _pkResult

    private val _winStreak = MutableLiveData(0)
    val winStreak: LiveData<Int> = _winStreak

    /** PK 次数限制：每日 5 次 */
    private val _remainingAttempts = MutableLiveData(5)
    val remainingAttempts: LiveData<Int> = _remainingAttempts

    /** 玩家战力（AttributeCalculator 计算，同角色页） */
    private val _playerPower = MutableLiveData(0L)
    val playerPower: LiveData<Long> = _playerPower

    /** 竞技场积分记录与最近战绩 */
    private val _arenaRecord = MutableLiveData(LocalArenaSystem.ArenaRecord())
    val arenaRecord: LiveData<LocalArenaSystem.ArenaRecord> = _arenaRecord
    /**
     * Newest battle first, with at most five entries, as trimmed by recordArenaResult.
     */
    private val _arenaHistory = MutableLiveData<List<BattleRecord>>(emptyList())
    val arenaHistory: LiveData<List<BattleRecord>> = _arenaHistory

    /** 玩家数据（从真实数据库加载） */
    private var cachedCultivator: Cultivator? = null
    private var cachedComputed: ComputedAttributes? = null
    private var cachedSkills: List<Skill> = emptyList()

    /**
     * A new day has no attempts_ key yet, so getInt returns 0 and the remaining count restarts at
     * 5.
     */
    init {
        _winStreak.value = prefs.getInt("win_streak", 0)
        _remainingAttempts.value = 5 - prefs.getInt("attempts_${todayKey()}", 0)
    }

    /**
     * Formats with the device's default time zone, so the per-day keys change at local midnight.
     */
    private fun todayKey(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /** 消耗一次 PK 次数。无次数返回 false */
    fun consumeArenaAttempt(): Boolean {
        val key = todayKey()
        val used = prefs.getInt("attempts_$key", 0)
        // Example: with used = 2 the stored count becomes 3 and remaining becomes 4 - 2 = 2, which
        // is the same as 5 - 3.
        if (used >= 5) return false
        prefs.edit().putInt("attempts_$key", used + 1).apply()
        _remainingAttempts.value = 4 - used
        return true
    }

    /** 异步加载玩家数据并缓存 */
    fun loadPlayer() {
        // 回到斗法画面时读回回合斗法记下的积分、连胜与战绩
        _winStreak.value = prefs.getInt("win_streak", 0)
        // These are synchronous preference reads, so the screen shows what a turn-based battle
        // recorded before the database load finishes.
        _arenaRecord.value = loadArenaRecord(prefs)
        _arenaHistory.value = loadArenaHistory(prefs)
        viewModelScope.launch(Dispatchers.IO) {
            cachedCultivator = cultivatorRepository.getActiveCultivator()
            // With no active cultivator the caches stay empty or stale and playerPower keeps its
            // previous value.
            val c = cachedCultivator ?: return@launch
            cachedSkills = itemRepository.getCombinedSkillModels(c)
            val (loadoutCultivator, equipment) = itemRepository.getAttributeEquipmentLoadout(c)
            val calculator = AttributeCalculator()
            val skills = cachedSkills
            cachedComputed = calculator.calculateFromCultivatorData(
                cultivator = loadoutCultivator,
                skills = skills,
                techniques = itemRepository.getCombinedTechniqueModels(c),
                extraArtifacts = equipment,
            )
            // postValue is used because this runs off the main thread.
            cachedComputed?.let { _playerPower.postValue(it.final.combatPower.toLong()) }
        }
    }

    /**
     * 回合斗法：消耗一次次数，把找到的对手写成 ArenaOpponent 交给战斗画面（BattleViewModel.tryStartArenaBattle）。
     * 无对手或无次数返回 false。
     */
    fun startArenaBattle(playerPower: Long): Boolean {
        val opp = _currentOpponent.value ?: return false
        // The opponent is looked up in the preset list by name before an attempt is charged, so a
        // missing match costs nothing.
        val local = LocalArenaSystem.getOpponentsForRealm(opp.realm).find { it.name == opp.name } ?: return false
        if (!consumeArenaAttempt()) return false
        val arenaOpponent = ArenaOpponent(
            local.id, local.name, OpponentType.CULTIVATOR, local.realm, local.realmStage,
            local.hp, local.attack, local.defense, local.speed, local.skills, description = local.description,
        )
        // The battle screen reads this from the separate "arena" preferences file under
        // arena_pvp_opponent.
        getApplication<Application>().getSharedPreferences("arena", Context.MODE_PRIVATE).edit()
            .putString("arena_pvp_opponent", JsonHelper.gson.toJson(arenaOpponent)).apply()
        // 战后按双方战力计分
        prefs.edit().putLong("arena_player_power", playerPower).putLong("arena_opponent_power", opp.power).apply()
        return true
    }

    /** 从本地斗法系统找对手 */
    fun findOpponent(playerRealm: RealmType, playerPower: Long) {
        val available = LocalArenaSystem.getOpponentsForRealm(playerRealm)
        if (available.isEmpty()) { _currentOpponent.value = null; return }

        val opponent = available[random.nextInt(available.size)]
        // The factor lies in [0.9, 1.5), so for playerPower 1000 the opponent's power ranges from
        // 900 up to just under 1500.
        val power = (playerPower * (0.9 + random.nextDouble() * 0.6)).toLong()
        // Example: player 1000 against opponent 950 gives 0.5 + 50/1000 × 0.35 = 0.5175. Because
        // power is at least 0.9 × playerPower, this branch never exceeds 0.535. With playerPower 0
        // the else branch is taken, so nothing is divided by zero.
        val winRate = if (playerPower > power) {
            0.5 + (playerPower - power).toDouble() / playerPower * 0.35
        } else {
            0.25
        }

        _currentOpponent.value = PKOpponent(
            name = opponent.name,
            realm = opponent.realm,
            power = power,
            winRate = winRate.coerceIn(0.1, 0.9)
        )
    }

    /**
     * 发起斗法
     *
     * 对手来自本地预制数据，战斗与奖励全部本地计算。
     */
    fun startPK(playerPower: Long) {
        val opp = _currentOpponent.value ?: return
        val today = todayKey()
        val used = prefs.getInt("attempts_$today", 0)
        // Checks the daily cap of 5 and charges the attempt before the battle starts.
        if (used >= 5) return
        prefs.edit().putInt("attempts_$today", used + 1).apply()
        // 4 - used equals 5 - (used + 1).
        _remainingAttempts.value = 4 - used

        // Runs on the main scope. Only the database reload moves to IO, so the LiveData
        // assignments below happen on the main thread.
        viewModelScope.launch {
            // 重新加载玩家真实数据，确保 cachedComputed 用的是升级后的数值
            withContext(Dispatchers.IO) {
                cachedCultivator = cultivatorRepository.getActiveCultivator()
                val c = cachedCultivator ?: return@withContext
                cachedSkills = itemRepository.getCombinedSkillModels(c)
                val (loadoutCultivator, equipment) = itemRepository.getAttributeEquipmentLoadout(c)
                val calculator = AttributeCalculator()
                val skills = cachedSkills
                cachedComputed = calculator.calculateFromCultivatorData(
                    cultivator = loadoutCultivator,
                    skills = skills,
                    techniques = itemRepository.getCombinedTechniqueModels(c),
                    extraArtifacts = equipment,
                )
            }

            // The simulation runs synchronously on the main thread, using the caches just
            // refreshed.
            val result = executeRealPK(opp)
            // Scoring uses the streak from before this battle, while the returned post-battle
            // streak is what drives the reward bonus.
            val winStreak = recordArenaResult(getApplication(), result.win, playerPower, opp.power, opp.name, OpponentType.CULTIVATOR)

            _winStreak.value = winStreak
            _arenaRecord.value = loadArenaRecord(prefs)
            _arenaHistory.value = loadArenaHistory(prefs)

            // Example: a first win gives streak 1 and a bonus of 1.1.
            val rewards = calculatePKRewards(result.win, winStreak, opp.realm)

            val pkResult = PKResult(
                win = result.win,
                opponentName = opp.name,
                opponentRealm = opp.realm,
                rounds = result.rounds,
                rewards = rewards,
                streakAfter = winStreak,
                battleLogs = result.battleLogs,
                playerHpLeft = result.playerHpLeft,
                opponentHpLeft = result.opponentHpLeft
            )

            // The result is published before the rewards are written to the database.
            _pkResult.value = pkResult
            withContext(Dispatchers.IO) {
                applyRewards(rewards)
            }
        }
    }

    /**
     * 真实斗法计算 — 用玩家真实属性 vs 本地预制对手属性
     */
    private fun executeRealPK(opp: PKOpponent): RealPKResult {
        val cultivator = cachedCultivator
        val computed = cachedComputed
        val localOpp = LocalArenaSystem.getOpponentsForRealm(opp.realm)
            .find { it.name == opp.name }

        // 玩家：hp = vitality×10，mp = spirit×8
        val unit = if (computed != null) {
            val hp = computed.final.vitality * 10
            val mp = computed.final.spirit * 8
            Unit(
                id = "player",
                name = cultivator?.name ?: "你",
                maxHp = hp,
                maxMp = mp,
                attrs = Attributes(
                    vitality = computed.final.vitality, spirit = computed.final.spirit,
                    wisdom = computed.final.wisdom, speed = computed.final.speed,
                    willpower = computed.final.willpower,
                    hp = hp, mp = mp,
                    critRate = computed.final.critRate, critDamage = computed.final.critDamage,
                    damageReduction = computed.final.damageReduction,
                    hitRate = computed.final.hitRate, dodgeRate = computed.final.dodgeRate,
                ),
            ).also { u ->
                // 注入玩家技能
                if (cultivator != null) {
                    val skills = cachedSkills
                    // Example: spirit 30 gives 24, while spirit 10 gives 8, which is raised to the
                    // minimum of 10.
                    val basicPower = (computed.final.spirit * 0.8).toInt().coerceAtLeast(10)
                    u.abilities.addAbility(BasicAttack(baseDamage = basicPower))
                    // Only the first four skills are used. The damage multiplier comes from the
                    // first effect's "multiplier" parameter if it is a Double, and otherwise
                    // defaults to 1.5. Example: basic power 24 with a multiplier of 2.0 gives 48.
                    for (skill in skills.take(4)) {
                        // A multiplier stored as another number type, such as an Int, fails the
                        // Double cast and falls back to 1.5.
                        val mult = skill.effects.firstOrNull()?.params?.get("multiplier") as? Double ?: 1.5
                        val type = when (skill.effects.firstOrNull()?.type) {
                            EffectType.HEAL -> "heal"
                            EffectType.ADD_BUFF -> "buff"
                            else -> "attack"
                        }
                        u.abilities.addAbility(ActiveSkill(
                            id = skill.id, name = skill.name,
                            cost = skill.manaCost.coerceAtLeast(8),
                            cooldown = skill.cooldown.coerceAtLeast(1),
                            element = skill.element.label,
                            baseDamage = (basicPower * mult).toInt(),
                            skillType = type,
                        ))
                    }
                }
            }
        } else {
            // 无属性数据：用默认属性兜底
            val attrs = Attributes(
                vitality = 60, spirit = 50, wisdom = 40, speed = 40, willpower = 35,
                hp = 600, mp = 400,
            )
            // Used when no computed stats are cached; the player then has only a basic attack.
            Unit(id = "player", name = "你", maxHp = 600, maxMp = 400, attrs = attrs).also {
                it.abilities.addAbility(BasicAttack(baseDamage = 40))
            }
        }

        // 对手：从预制数据生成属性
        val opUnit = if (localOpp != null) {
            // 本地对手：hp = localOpp.hp（直接用预制血量），mp = localOpp.mp
            // 对手防御/攻击 → vitality/spirit 换算（每 15 点 1 点）
            val vit = localOpp.defense / 15
            val sp = localOpp.attack / 15
            Unit(
                id = "opponent",
                name = localOpp.name,
                maxHp = localOpp.hp,
                maxMp = localOpp.mp,
                attrs = Attributes(
                    vitality = vit, spirit = sp, wisdom = 40, speed = localOpp.speed,
                    willpower = 35, hp = localOpp.hp, mp = localOpp.mp,
                    critRate = 0.10, critDamage = 1.60, damageReduction = 0.06,
                    hitRate = 0.95, dodgeRate = 0.06,
                ),
            ).also { u ->
                // 注入对手的基础攻击 + 技能
                u.abilities.addAbility(BasicAttack(baseDamage = (localOpp.attack * 0.8).toInt().coerceAtLeast(15)))
                // At most three skills are used. Each id is derived from the name's hash, so two
                // skills with the same name get the same id.
                for (skillName in localOpp.skills.take(3)) {
                    u.abilities.addAbility(ActiveSkill(
                        id = "opp_skill_${skillName.hashCode()}",
                        name = skillName,
                        cost = 10,
                        cooldown = 2,
                        element = "none",
                        baseDamage = (localOpp.attack * 1.5).toInt(),
                        skillType = "attack",
                    ))
                }
            }
        } else {
            // 兜底：至少注入一个基础攻击
            Unit(id = "opponent", name = opp.name,
                 maxHp = 800, maxMp = 300,
                 attrs = Attributes(vitality = 40, spirit = 35, hp = 800, mp = 300),
            ).also { it.abilities.addAbility(BasicAttack(baseDamage = 25)) }
        }

        // The engine changes the units' currentHp, which is why HP is read from the units after
        // execute.
        val engine = BattleEngine(unit, opUnit)
        val result = engine.execute()

        // A win counts only when the engine's winner id equals the player unit's id "player".
        return RealPKResult(
            win = result.winner == "player",
            rounds = result.turns,
            battleLogs = result.logs,
            playerHpLeft = unit.currentHp,
            opponentHpLeft = opUnit.currentHp,
        )
    }

    private data class RealPKResult(
        val win: Boolean, val rounds: Int,
        val battleLogs: List<String>, val playerHpLeft: Int, val opponentHpLeft: Int,
    )

    /**
     * A loss always pays 30 stones and 150 experience, with no prestige. Example win: ZHU_JI at
     * streak 2 gives 350 × 1.2 = 420 stones, 840 experience and prestige 20. Realms not listed pay
     * a base of 5500.
     */
    private fun calculatePKRewards(win: Boolean, streak: Int, oppRealm: RealmType): Map<String, Long> {
        if (!win) return mapOf("spiritStones" to 30L, "cultivationExp" to 150L)

        val baseReward = when (oppRealm) {
            RealmType.LIAN_QI -> 120L; RealmType.ZHU_JI -> 350L
            RealmType.JIN_DAN -> 900L; RealmType.YUAN_YING -> 2200L
            else -> 5500L
        }
        val streakBonus = 1.0 + streak * 0.1
        return mapOf(
            "spiritStones" to (baseReward * streakBonus).toLong(),
            "cultivationExp" to (baseReward * 2 * streakBonus).toLong(),
            "prestige" to (10 + streak * 5).toLong(),
        )
    }

    /**
     * Loads the current cultivator rather than the cached one, adds stones, and caps experience at
     * expCap. The prestige entry is not applied here, and a map without spiritStones changes
     * nothing.
     */
    private suspend fun applyRewards(rewards: Map<String, Long>) {
        val stones = rewards["spiritStones"] ?: return
        val exp = rewards["cultivationExp"] ?: 0L
        val c = cultivatorRepository.getActiveCultivator() ?: return
        val updated = c.copy(
            spiritStones = c.spiritStones + stones,
            cultivationProgress = c.cultivationProgress.copy(cultivationExp = minOf(c.cultivationProgress.cultivationExp + exp, c.cultivationProgress.expCap))
        )
        cultivatorRepository.saveCultivator(updated)
    }

    /**
     * This duplicates todayKey's format, so the ad counter and the attempt counter roll over
     * together.
     */
    fun getPKAdUsedToday(): Int {
        val key = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("pk_ad_$key", 0)
    }
    /**
     * At most two ad refills per day; the value never drops below zero.
     */
    fun getPKAdRemaining(): Int = (2 - getPKAdUsedToday()).coerceAtLeast(0)

    fun refillPKByAd(): Boolean {
        if (getPKAdUsedToday() >= 2) return false
        val key = todayKey()
        val used = prefs.getInt("attempts_$key", 0)
        // Gives back up to two attempts. Example: used 5 becomes 3, leaving 2 remaining; used 1
        // becomes 0. The ad counter goes up either way.
        val newUsed = (used - 2).coerceAtLeast(0)
        prefs.edit().putInt("attempts_$key", newUsed).apply()
        _remainingAttempts.value = 5 - newUsed
        val adKey = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        adPrefs.edit().putInt("pk_ad_$adKey", getPKAdUsedToday() + 1).apply()
        return true
    }

    fun clearResult() { _pkResult.value = null }

    /**
     * These are static so the turn-based battle flow can record results through a Context without
     * an instance of this ViewModel.
     */
    companion object {
        /**
         * 按 LocalArenaSystem 的规则记一场斗法：积分（calculateScoreChange，用赛前连胜）、连胜（pk_data/win_streak）、
         * 胜负场次与最近 5 场战绩。返回新的连胜。
         */
        fun recordArenaResult(
            context: Context, win: Boolean, playerPower: Long, opponentPower: Long, opponentName: String, type: OpponentType,
        ): Int {
            val prefs = context.getSharedPreferences("pk_data", Context.MODE_PRIVATE)
            val streak = prefs.getInt("win_streak", 0)
            val newStreak = if (win) streak + 1 else 0
            val record = loadArenaRecord(prefs)
            // The score change is given the streak from before this battle, while streakWins
            // stores the new one.
            record.score += LocalArenaSystem.calculateScoreChange(playerPower, opponentPower, win, streak)
            record.totalBattles++
            if (win) record.winCount++ else record.loseCount++
            record.streakWins = newStreak
            // Example: two losses in a row after a win give streakLoses 2, and any win resets it
            // to 0.
            record.streakLoses = if (win) 0 else record.streakLoses + 1
            record.maxStreakWins = maxOf(record.maxStreakWins, newStreak)
            record.lastBattleTime = System.currentTimeMillis()
            // Newest first. The list is trimmed to five only when saved, so the six-entry list
            // never persists.
            val history = listOf(BattleRecord(opponentName, type, win, record.lastBattleTime)) + loadArenaHistory(prefs)
            // A single editor writes the streak, record and history together.
            prefs.edit().putInt("win_streak", newStreak)
                .putString("arena_record", JsonHelper.gson.toJson(record))
                .putString("arena_history", JsonHelper.gson.toJson(history.take(5))).apply()
            return newStreak
        }

        /** 回合斗法结束（BattleViewModel.finishBattle）：用开战时记下的双方战力计分 */
        fun recordArenaBattle(context: Context, win: Boolean, opponent: ArenaOpponent) {
            val prefs = context.getSharedPreferences("pk_data", Context.MODE_PRIVATE)
            recordArenaResult(context, win, prefs.getLong("arena_player_power", 0), prefs.getLong("arena_opponent_power", 0), opponent.name, opponent.type)
        }

        /**
         * A missing key yields a fresh ArenaRecord with its default values.
         */
        private fun loadArenaRecord(prefs: SharedPreferences): LocalArenaSystem.ArenaRecord =
            prefs.getString("arena_record", null)?.let { JsonHelper.gson.fromJson(it, LocalArenaSystem.ArenaRecord::class.java) }
                ?: LocalArenaSystem.ArenaRecord()

        /**
         * History is stored as a JSON array and read through an Array class to avoid generic type
         * erasure; a missing key gives an empty list.
         */
        private fun loadArenaHistory(prefs: SharedPreferences): List<BattleRecord> =
            prefs.getString("arena_history", null)?.let { JsonHelper.gson.fromJson(it, Array<BattleRecord>::class.java).toList() }
                ?: emptyList()
    }

    /**
     * winRate is only an estimate for display. The battle in executeRealPK does not use it.
     */
    data class PKOpponent(val name: String, val realm: RealmType, val power: Long, val winRate: Double)

    /**
     * HP and log defaults let a result be built without battle details; startPK always fills them
     * from the simulation.
     */
    data class PKResult(
        val win: Boolean, val opponentName: String, val opponentRealm: RealmType,
        val rounds: Int, val rewards: Map<String, Long>, val streakAfter: Int,
        val battleLogs: List<String> = emptyList(),
        val playerHpLeft: Int = 0, val opponentHpLeft: Int = 0,
    )
}
