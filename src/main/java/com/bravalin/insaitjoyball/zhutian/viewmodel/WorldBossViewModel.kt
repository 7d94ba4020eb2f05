/*
 * Runs a daily world-boss feature: it picks one boss per calendar day from the catalog entries the
 * player has unlocked, tracks attempts, damage and claim flags in SharedPreferences under
 * date-suffixed keys, and fights the boss as a turn-based battle between two Unit objects.
 * attackBoss builds both units and starts rounds; startBossBattleRound, playerChooseBossSkill and
 * executeBossEnemyTurn then alternate until finishBossBattle writes the outcome to preferences.
 * claimRewards pays out stones, experience and items through the repositories once the boss is
 * down. Every public action ends by calling loadBosses, which rebuilds the boss card from
 * preferences, so UI state is always derived from stored keys rather than cached.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.ActiveSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BasicAttack
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.enemy.EnemyGenerator
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Battle fields below are shared by the round helpers and are only touched from viewModelScope
 * coroutines on the main dispatcher, apart from the withContext(Dispatchers.Default) blocks that
 * run engine actions.
 */
class WorldBossViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds per-day keys suffixed with a yyyyMMdd date (attempts_, damage_, defeated_, claimed_,
     * auto_settled_, hp_) and per-boss keys (cumulative_damage_, first_defeat_, first_claimed_);
     * boss HP and attempts are recomputed from these on every read.
     */
    private val prefs = application.getSharedPreferences("offline_world_boss", Context.MODE_PRIVATE)
    /**
     * Read only by loadDeployedBeast, which parses the captured_beasts and extended_data JSON
     * strings stored here.
     */
    private val beastPrefs = application.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(),
        database.cultivatorDao(),
        database
    )
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )
    private val unlockRules = UnlockRules(application)
    /**
     * Counts ad refills per day under boss_ad_<date>; getBossAdUsedToday and refillBossByAd read
     * and write it.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    /**
     * Replaced only by refreshStage, so currentTemplate filters with START until loadBosses has
     * run at least once.
     */
    private var unlockedStage = SinglePlayerContentCatalog.UnlockStage.START

    /**
     * Holds either an empty list or a single entry, today's boss, as built by currentBoss.
     */
    private val _bosses = MutableLiveData<List<BossInfo>>(emptyList())
    val bosses: LiveData<List<BossInfo>> = _bosses

    private val _ranking = MutableLiveData<List<DamageRank>>(emptyList())
    val ranking: LiveData<List<DamageRank>> = _ranking

    private val _attackResult = MutableLiveData<AttackResult?>(null)
    val attackResult: LiveData<AttackResult?> = _attackResult

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _message = MutableLiveData<String?>(null)
    val message: LiveData<String?> = _message

    private val _hasNewBoss = MutableLiveData(false)
    val hasNewBoss: LiveData<Boolean> = _hasNewBoss

    /**
     * Single state object for the battle screen; every helper below replaces it with a copy, so
     * the order of those calls decides what the UI sees.
     */
    private val _battleState = MutableLiveData(BossBattleState())
    val battleState: LiveData<BossBattleState> = _battleState

    // Battle internals
    private var playerUnit: Unit? = null
    /**
     * Set together in attackBoss and read by every round helper, each of which returns early when
     * either is null.
     */
    private var opponentUnit: Unit? = null
    /**
     * Captured once at battle start from the units' SPEED attribute; they fix the turn order for
     * every round of that battle.
     */
    private var playerSpeed: Int = 0
    private var opponentSpeed: Int = 0
    /**
     * Incremented at the start of each round and reset to 0 in attackBoss.
     */
    private var battleRoundNum = 0
    /**
     * Filled by loadDeployedBeast; the deployed beast attacks after the player, and its attack and
     * defence bonuses are added to spirit and vitality after integer division by 10.
     */
    private var playerCapturedBeast: SpiritBeast? = null
    private var beastAtkBonus: Int = 0
    private var beastDefBonus: Int = 0
    /**
     * When null, createPlayerBattleUnit falls back to fixed base attributes; a failed attribute
     * calculation sets it to null.
     */
    private var computedAttrs: ComputedAttributes? = null
    private var playerName: String = "修士"
    private var playerSkills: List<Skill> = emptyList()
    private var playerRealm: RealmType = RealmType.LIAN_QI
    /**
     * Set before the claim coroutine starts and cleared in invokeOnCompletion, so a second tap
     * while a claim is running is ignored.
     */
    private var claimInProgress = false

    /**
     * Entries are built with rank 0 and renumbered from 1 after sorting in loadRanking.
     */
    data class DamageRank(val rank: Int, val name: String, val damage: Long, val realm: String)

    data class AttackResult(
        val damage: Long,
        val isCritical: Boolean,
        val bossRemainingHp: Long,
        val bossDefeated: Boolean,
        val rewards: String?,
        val elementBonus: Double = 1.0,
        val damageTier: String = ""
    )

    /**
     * id is the template id plus "-" plus today's date, so it changes at midnight; attackBoss and
     * claimRewards compare it with a fresh currentBoss() to detect rotation.
     */
    data class BossInfo(
        val id: String,
        val name: String,
        val element: String,
        val realmRequirement: String,
        val currentHp: Long,
        val maxHp: Long,
        val isDefeated: Boolean,
        val rewards: String,
        val isDefeatedFirstTime: Boolean = false,
        val damageTier: String = "",
        val elementCounter: String = "",
        val isClaimed: Boolean = false
    )

    /**
     * minPercent is the lower bound of today's damage as a percentage of the boss's max HP.
     */
    data class DamageTierReward(
        val tier: String,
        val minPercent: Double,
        val spiritStones: Int,
        val cultivationExp: Int,
        val extraItems: List<String>,
        val description: String
    )

    data class BossSkillChoice(
        val id: String, val name: String, val cost: Int, val cooldown: Int,
        val currentCooldown: Int, val baseDamage: Int, val element: String, val canUse: Boolean
    )

    /**
     * The default instance means "no battle"; exitBossBattle and a failed battle start both reset
     * to it.
     */
    data class BossBattleState(
        val inBattle: Boolean = false,
        val round: Int = 0,
        val playerHp: Int = 0, val playerMaxHp: Int = 0, val playerMp: Int = 0, val playerMaxMp: Int = 0,
        val enemyHp: Int = 0, val enemyMaxHp: Int = 0, val enemyName: String = "",
        val waitingForPlayer: Boolean = false,
        val availableSkills: List<BossSkillChoice> = emptyList(),
        val turnMessage: String = "",
        val battleLogs: List<String> = emptyList(),
        val battleEnded: Boolean = false,
        val playerWon: Boolean = false
    )

    /**
     * Built once from the catalog in allTemplates; stage decides unlock filtering, the boss's
     * damage reduction and which breakthrough pill is granted.
     */
    private data class BossTemplate(
        val id: String,
        val name: String,
        val element: String,
        val realmRequirement: String,
        val maxHp: Long,
        val spiritStoneReward: Int,
        val drops: List<String>,
        val dropQuality: Quality,
        val stage: SinglePlayerContentCatalog.UnlockStage
    )

    private val enemyGenerator = EnemyGenerator()

    /**
     * Ordered S, A, B; claimRewards reads indices 0, 1 and 2 directly, so reordering changes which
     * tier each threshold pays.
     */
    private val damageTiers = listOf(
        DamageTierReward("S", 60.0, 600, 1500, listOf("妖王精华", "妖王精华", "命格碎片"), "60%伤害"),
        DamageTierReward("A", 25.0, 300, 500, listOf("妖王精华"), "25%伤害"),
        DamageTierReward("B", 0.0, 100, 0, emptyList(), "参与伤害")
    )

    /**
     * currentBoss looks up the first entry whose value equals the boss element and shows that
     * entry's key; mapOf keeps insertion order, so for values that occur twice the earlier key
     * wins.
     */
    private val elementCounters = mapOf(
        "木" to "金", "火" to "水", "土" to "木", "金" to "火", "水" to "土",
        "雷" to "土", "阴" to "雷", "魔" to "雷"
    )

    /**
     * HP grows by 6000 per catalog position and stones by 220 per quality order; e.g. index 2 with
     * quality order 1 gives maxHp = baseHp + 12000 and a 980-stone reward.
     */
    private val allTemplates = SinglePlayerContentCatalog.bosses.mapIndexed { index, boss ->
            BossTemplate(
                id = boss.id,
                name = boss.name,
                element = boss.element,
                realmRequirement = boss.stage.label,
                maxHp = boss.baseHp + index * 6000L,
                spiritStoneReward = 760 + boss.quality.order * 220,
                drops = boss.drops,
                dropQuality = boss.quality,
                stage = boss.stage
            )
    }

    /**
     * refreshStage must run before currentBoss, because the unlocked stage decides the template
     * pool and therefore which boss is today's.
     */
    fun loadBosses() {
        viewModelScope.launch {
            refreshStage()
            checkPreviousDaySettlement()
            val boss = currentBoss()
            _bosses.value = listOf(boss)
            // Flags a new boss only while it still has HP and at least one attempt remains.
            _hasNewBoss.value = !boss.isDefeated && attemptsLeft() > 0
            loadRanking(boss.id)
        }
    }

    /**
     * Guards run in order (busy, rotated id, already defeated, no attempts); an attempt is not
     * consumed here but only when finishBossBattle records the result.
     */
    fun attackBoss(bossId: String) {
        if (_isLoading.value == true) return
        val boss = currentBoss()
        if (boss.id != bossId) {
            _message.value = "今日妖王已经轮换，请重新进入。"
            loadBosses()
            return
        }
        if (boss.isDefeated) {
            _message.value = "妖王已伏诛，可以领取今日奖励。"
            return
        }
        if (attemptsLeft() <= 0) {
            _message.value = "今日讨伐次数已尽，明日刷新。"
            return
        }

        // Stays true through unit creation and the first round, including an enemy-first turn with
        // its delay, and the finally block clears it even when startup fails.
        _isLoading.value = true
        viewModelScope.launch {
            try {
                loadPlayerBattleData()
                // The fallback player unit uses the same numbers createPlayerBattleUnit derives
                // from its default attributes: vitality 60 gives 600 HP, spirit 50 gives 400 MP
                // and a 40-damage basic attack, and the skills are 1.8x and 1.2x of that.
                val player = try {
                    createPlayerBattleUnit()
                } catch (e: Exception) {
                    Log.e("WorldBossVM", "创建玩家战斗单元失败", e)
                    val attrs = Attributes(vitality = 60, spirit = 50, wisdom = 40, speed = 40, willpower = 35, critRate = 0.08, critDamage = 1.5, damageReduction = 0.04, hitRate = 0.95, dodgeRate = 0.04)
                    Unit("player", playerName, 600, 400, attrs).apply {
                        abilities.addAbility(BasicAttack(baseDamage = 40))
                        abilities.addAbility(ActiveSkill("skill_qi_blast", "灵气冲击", 8, 2, element = "none", baseDamage = 72, skillType = "attack"))
                        abilities.addAbility(ActiveSkill("skill_heal", "归元术", 12, 3, element = "water", baseDamage = 48, skillType = "heal"))
                    }
                }
                val template = currentTemplate()
                // If the scaled boss cannot be built, a fixed 5000-HP boss with three abilities is
                // used instead, keeping the template's name and element.
                val opp = try {
                    createBossBattleUnit(template)
                } catch (e: Exception) {
                    Log.e("WorldBossVM", "创建Boss战斗单元失败", e)
                    val attrs = Attributes(vitality = 80, spirit = 60, wisdom = 50, speed = 45, willpower = 50, critRate = 0.12, critDamage = 1.8, damageReduction = 0.08, hitRate = 0.92, dodgeRate = 0.06)
                    Unit("boss", template.name, 5000, 500, attrs).apply {
                        abilities.addAbility(BasicAttack(baseDamage = 42))
                        abilities.addAbility(ActiveSkill("boss_skill_0", "妖气冲击", 8, 2, element = "none", baseDamage = 75, skillType = "attack"))
                        abilities.addAbility(ActiveSkill("boss_skill_1", "妖王之怒", 15, 3, element = template.element.lowercase(), baseDamage = 120, skillType = "attack"))
                    }
                }

                // From here the round helpers can reach both units; the battle state below starts
                // with only the opening log line.
                playerUnit = player
                opponentUnit = opp
                battleRoundNum = 0
                playerSpeed = player.attributes.getValue(AttributeType.SPEED).toInt()
                opponentSpeed = opp.attributes.getValue(AttributeType.SPEED).toInt()

                _battleState.value = BossBattleState(
                    inBattle = true,
                    playerHp = player.currentHp, playerMaxHp = player.maxHp,
                    playerMp = player.currentMp, playerMaxMp = player.maxMp,
                    enemyHp = opp.currentHp, enemyMaxHp = opp.maxHp,
                    enemyName = opp.name,
                    battleLogs = listOf("【开战】${player.name} 对战 ${opp.name}")
                )

                // Runs the first round inline, so an opponent that is faster acts before isLoading
                // is cleared.
                startBossBattleRound()
            } catch (e: Exception) {
                Log.e("WorldBossVM", "战斗启动失败", e)
                _message.value = "战斗启动失败：${e.message?.take(30) ?: "未知错误"}"
                _battleState.value = BossBattleState()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * With no active cultivator only the beast is reloaded, and computedAttrs, name, realm and
     * skills keep whatever values they held before.
     */
    private suspend fun loadPlayerBattleData() {
        val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
            loadDeployedBeast()
            return
        }
        computedAttrs = try {
            val loadout = itemRepository.getAttributeEquipmentLoadout(cultivator)
            val equippedCultivator = loadout.first
            val equippedItems = loadout.second
            val destinyPrefs = getApplication<Application>().getSharedPreferences("destiny", Context.MODE_PRIVATE)
            // Owned destiny ids come from the separate "destiny" preferences as a string set, with
            // an empty list when absent.
            val destinyIds = destinyPrefs.getStringSet("owned_destinies", emptySet())?.toList() ?: emptyList()
            AttributeCalculator().calculateFromCultivatorData(
                equippedCultivator,
                itemRepository.getCombinedSkillModels(cultivator),
                itemRepository.getCombinedTechniqueModels(cultivator),
                destinyIds,
                extraArtifacts = equippedItems
            )
        } catch (e: Exception) {
            Log.e("WorldBossVM", "属性计算失败，使用默认值", e)
            null
        }
        playerName = cultivator.name
        playerRealm = cultivator.realm
        // Skills are fetched in their own try so a failure here keeps the attributes already
        // computed and just leaves the player without custom skills.
        playerSkills = try {
            itemRepository.getCombinedSkillModels(cultivator)
        } catch (e: Exception) {
            Log.e("WorldBossVM", "技能解析失败", e)
            emptyList()
        }
        loadDeployedBeast()
    }

    /**
     * Parse failures and missing keys both give empty collections, so a corrupted entry means no
     * beast rather than an exception.
     */
    private fun loadDeployedBeast() {
        val beastsJson = beastPrefs.getString("captured_beasts", null)
        val capturedBeasts = if (beastsJson != null) {
            try {
                JsonHelper.gson.fromJson<List<SpiritBeast>>(beastsJson, object : com.google.gson.reflect.TypeToken<List<SpiritBeast>>() {}.type)
                    ?: emptyList()
            } catch (e: Exception) { emptyList() }
        } else emptyList()
        val extJson = beastPrefs.getString("extended_data", null)
        val extendedMap = if (extJson != null) {
            try {
                JsonHelper.gson.fromJson<Map<String, BeastExtendedData>>(extJson, object : com.google.gson.reflect.TypeToken<Map<String, BeastExtendedData>>() {}.type)
                    ?: emptyMap()
            } catch (e: Exception) { emptyMap() }
        } else emptyMap()
        // Only the first captured beast whose extended data marks it deployed is used; beasts
        // without an extended entry never count.
        val deployed = capturedBeasts.firstOrNull { beast ->
            extendedMap[beast.id]?.isDeployed == true
        }
        playerCapturedBeast = deployed
        if (deployed != null) {
            val bonus = SpiritBeastEngine.calculateBeastCombatStats(deployed)
            beastAtkBonus = bonus.first
            beastDefBonus = bonus.second
        } else {
            // Bonuses are reset when nothing is deployed so a beast from an earlier battle does
            // not carry over.
            beastAtkBonus = 0
            beastDefBonus = 0
        }
    }

    /**
     * Each attribute is clamped to a range before use; derived pools are vitality x10 HP (at least
     * 100), spirit x8 MP (at least 50) and spirit x0.8 basic damage (at least 10).
     */
    private fun createPlayerBattleUnit(): Unit {
        val calcAttrs = computedAttrs
        val attrs: Attributes = if (calcAttrs != null) {
            Attributes(
                vitality = (calcAttrs.final.vitality + beastDefBonus / 10).coerceAtLeast(10),
                spirit = (calcAttrs.final.spirit + beastAtkBonus / 10).coerceAtLeast(10),
                wisdom = calcAttrs.final.wisdom.coerceAtLeast(5),
                speed = calcAttrs.final.speed.coerceAtLeast(10),
                willpower = calcAttrs.final.willpower.coerceAtLeast(5),
                critRate = calcAttrs.final.critRate.coerceIn(0.01, 0.95),
                critDamage = calcAttrs.final.critDamage.coerceAtLeast(1.0),
                damageReduction = calcAttrs.final.damageReduction.coerceIn(0.0, 0.80),
                hitRate = calcAttrs.final.hitRate.coerceIn(0.50, 1.0),
                dodgeRate = calcAttrs.final.dodgeRate.coerceIn(0.0, 0.50)
            )
        } else {
            Attributes(vitality = 60 + beastDefBonus / 10, spirit = 50 + beastAtkBonus / 10, wisdom = 40, speed = 40, willpower = 35, critRate = 0.08, critDamage = 1.5, damageReduction = 0.04, hitRate = 0.95, dodgeRate = 0.04)
        }
        val hp = (attrs.vitality * 10).coerceAtLeast(100)
        val mp = (attrs.spirit * 8).coerceAtLeast(50)
        val basicDmg = (attrs.spirit * 0.8).toInt().coerceAtLeast(10)
        val player = Unit("player", playerName, hp, mp, attrs)
        player.abilities.addAbility(BasicAttack(baseDamage = basicDmg))
        if (playerSkills.isNotEmpty()) {
            // At most four skills are converted; each skill's damage is the basic damage times the
            // first effect's "multiplier" parameter when that is a Double, otherwise 1.5, and its
            // MP cost and cooldown are raised to at least 8 and 1.
            playerSkills.take(4).forEach { skill ->
                val mult = skill.effects.firstOrNull()?.params?.get("multiplier") as? Double ?: 1.5
                player.abilities.addAbility(ActiveSkill(
                    id = skill.id, name = skill.name,
                    cost = skill.manaCost.coerceAtLeast(8), cooldown = skill.cooldown.coerceAtLeast(1),
                    element = skill.element.label,
                    baseDamage = (basicDmg * mult).toInt(),
                    skillType = when (skill.effects.firstOrNull()?.type) {
                        EffectType.DAMAGE -> "attack"
                        EffectType.HEAL -> "heal"
                        EffectType.ADD_BUFF -> "buff"
                        else -> "attack"
                    }
                ))
            }
        } else {
            // With no skills the player gets two fixed abilities scaled from basic damage; with 40
            // basic damage they deal 72 and heal 48.
            player.abilities.addAbility(ActiveSkill("skill_qi_blast", "灵气冲击", 8, 2, element = "无", baseDamage = (basicDmg * 1.8).toInt(), skillType = "attack"))
            player.abilities.addAbility(ActiveSkill("skill_heal", "归元术", 12, 3, element = "水", baseDamage = (basicDmg * 1.2).toInt(), skillType = "heal"))
        }
        return player
    }

    /**
     * Boss stats scale with the player's realm, not with the template, so the same boss is tougher
     * for a higher-realm player.
     */
    private fun createBossBattleUnit(template: BossTemplate): Unit {
        // The realm order is clamped to 0..DU_JIE.order; e.g. order 2 gives vitality 140, spirit
        // 110, wisdom 90, speed 81, willpower 94 and a basic attack of 77.
        val order = playerRealm.order.coerceAtMost(RealmType.DU_JIE.order).coerceAtLeast(0)
        val vitality = (order * 30 + 80).coerceAtLeast(30)
        val spirit = (order * 25 + 60).coerceAtLeast(20)
        val wisdom = (order * 20 + 50).coerceAtLeast(15)
        val speed = (order * 18 + 45).coerceAtLeast(15)
        val willpower = (order * 22 + 50).coerceAtLeast(15)
        // The stage-based value becomes the boss's damageReduction in the Attributes below, while
        // its dodgeRate stays fixed at 0.06.
        val dodge = when (template.stage) {
            SinglePlayerContentCatalog.UnlockStage.QI_EARLY,
            SinglePlayerContentCatalog.UnlockStage.QI_MIDDLE,
            SinglePlayerContentCatalog.UnlockStage.QI_LATE,
            SinglePlayerContentCatalog.UnlockStage.QI_PERFECTION -> 0.02
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_EARLY,
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_MIDDLE,
            SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE_PREP -> 0.05
            else -> 0.08
        }
        val bossAttrs = Attributes(vitality, spirit, wisdom, speed, willpower,
            critRate = 0.12, critDamage = 1.8, damageReduction = dodge, hitRate = 0.92, dodgeRate = 0.06)
        val baseAtk = (bossAttrs.spirit * 0.7).toInt().coerceAtLeast(10)
        // Battle HP is the template HP converted to Int, raised to at least vitality x10 and at
        // least 500, so each fight starts the boss at full template HP regardless of stored
        // cumulative damage.
        val maxHp = template.maxHp.toInt().coerceAtLeast(vitality * 10).coerceAtLeast(500)
        val maxMp = (spirit * 8).coerceAtLeast(50)
        val boss = Unit("boss", template.name, maxHp, maxMp, bossAttrs)
        boss.abilities.addAbility(BasicAttack(baseDamage = baseAtk))
        val allSkills = SkillPool.allSkills
        // Picks two random damaging skills from the shared pool plus one random buff skill when
        // any exist, so the boss has up to three extra abilities and they differ between fights.
        val subset = allSkills.filter { it.effects.any { e -> e.type == EffectType.DAMAGE } }.shuffled().take(2) +
                     allSkills.filter { it.effects.any { e -> e.type == EffectType.ADD_BUFF } }.let { bs -> if (bs.isNotEmpty()) listOf(bs.random()) else emptyList() }
        // Ids are renamed boss_skill_0, 1, 2 by position; damage is baseAtk times the first
        // effect's Double "multiplier" or 1.5, with cost at least 6 and cooldown at least 1.
        subset.forEachIndexed { idx, skill ->
            val mult = skill.effects.firstOrNull()?.params?.get("multiplier") as? Double ?: 1.5
            boss.abilities.addAbility(ActiveSkill(
                id = "boss_skill_$idx", name = skill.name,
                cost = skill.cost.coerceAtLeast(6), cooldown = skill.cooldown.coerceAtLeast(1),
                element = skill.element.label,
                baseDamage = (baseAtk * mult).toInt(),
                skillType = when (skill.effects.firstOrNull()?.type) {
                    EffectType.DAMAGE -> "attack"; EffectType.HEAL -> "heal"; EffectType.ADD_BUFF -> "buff"; else -> "attack"
                }
            ))
        }
        return boss
    }

    /**
     * Runs one round: the engine tick happens off the main thread, then the log and round number
     * are updated before either side acts.
     */
    private suspend fun startBossBattleRound() {
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        battleRoundNum++
        withContext(Dispatchers.Default) {
            tickBossBattleRound(player, opponent)
        }
        addBossLog("── 第${battleRoundNum}回合 ──")
        updateBossBattle(round = battleRoundNum, turnMessage = "")
        // Ties go to the player. When the opponent is faster it acts here; a player it fells loses
        // the battle, otherwise the player gets a turn while the boss lives.
        if (playerSpeed >= opponentSpeed) {
            presentBossPlayerTurn()
        } else {
            executeBossEnemyTurn()
            if (!player.isAlive) finishBossBattle(false) else if (opponent.isAlive) presentBossPlayerTurn()
        }
    }

    /**
     * Only abilities that report canUse() and whose cost fits the player's current MP are marked
     * usable; the rest are still listed so the UI can show them disabled.
     */
    private fun presentBossPlayerTurn() {
        val player = playerUnit ?: return
        val choices = player.abilities.getAbilities().map { skill ->
            BossSkillChoice(skill.id, skill.name, skill.cost, skill.cooldown, skill.currentCooldown,
                skill.baseDamage, skill.element, skill.canUse() && player.currentMp >= skill.cost)
        }
        updateBossBattle(waitingForPlayer = true, availableSkills = choices, turnMessage = "请选择技能")
    }

    /**
     * Handles the player's pick: the round itself runs in playerChooseBossSkillRound.
     */
    fun playerChooseBossSkill(skillId: String) {
        // Ignores taps unless a choice is pending, and clears the pending flag before launching so
        // a double tap cannot start two rounds.
        if (_battleState.value?.waitingForPlayer != true) return
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        updateBossBattle(waitingForPlayer = false, turnMessage = "")
        viewModelScope.launch {
            playerChooseBossSkillRound(player, skillId, opponent)
        }
    }

    /**
     * Executes the chosen ability, applies a realm-based minimum damage, lets the beast strike,
     * gives the enemy its turn when the player was not slower, and schedules the next round; an
     * unusable choice re-prompts without ending the round.
     */
    private suspend fun playerChooseBossSkillRound(
        player: Unit,
        skillId: String,
        opponent: Unit,
    ) {
        try {
            val ability = player.abilities.getAbilityById(skillId)
            if (ability != null && ability.canUse() && player.currentMp >= ability.cost) {
                // ★ 境界压制保底伤害
                val hpBefore = opponent.currentHp
                // ★ 在后台线程执行技能
                withContext(Dispatchers.Default) {
                    ability.execute(player, opponent, EventBus())
                }
                // Damage is measured from the boss's HP before and after execute, so heals or
                // buffs register as 0 and are topped up to the minimum like any weak hit.
                val rawDamage = hpBefore - opponent.currentHp
                val minDmgRatio = when (playerRealm) {
                    RealmType.LIAN_QI -> 0.008
                    RealmType.ZHU_JI -> 0.006
                    RealmType.JIN_DAN -> 0.005
                    RealmType.YUAN_YING -> 0.004
                    RealmType.HUA_SHEN -> 0.003
                    else -> 0.002
                }
                // The minimum is the larger of a realm-dependent share of boss max HP and 15 per
                // realm order plus 15; e.g. a LIAN_QI player against a 50000-HP boss gets 400, so
                // a 120-damage hit receives 280 extra.
                val realmFloor = (playerRealm.order * 15 + 15)
                val minDamage = maxOf(1, maxOf((opponent.maxHp * minDmgRatio).toInt(), realmFloor))
                if (rawDamage < minDamage && opponent.isAlive) {
                    val bonus = minDamage - rawDamage.coerceAtLeast(0)
                    opponent.takeDamage(bonus)
                    addBossLog("境界压制，保底造成${bonus}点额外伤害。")
                }
                addBossLog("${player.name}使用${ability.name}。")
                // MP and cooldown are charged after the skill runs, so the ability executes with
                // the MP the player had when choosing.
                player.consumeMp(ability.cost)
                if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown

                // 更新血蓝显示，同时检查胜负
                updateBossBattleHpMp()
                if (!opponent.isAlive) {
                    addBossLog("${opponent.name}被击败！")
                    finishBossBattle(true)
                    return
                }
                // 精灵自动攻击
                executeBossBeastAutoAttack()
                if (!opponent.isAlive) {
                    addBossLog("${opponent.name}被击败！")
                    finishBossBattle(true)
                    return
                }
                // 双速模型：仅同速或玩家更快时敌人回合
                if (playerSpeed >= opponentSpeed) {
                    executeBossEnemyTurn()
                    if (!player.isAlive) {
                        addBossLog("${player.name}被击败！")
                        finishBossBattle(false)
                        return
                    }
                }
            } else {
                // 技能不可用，重新出现选择
                presentBossPlayerTurn()
                return
            }
            // A dead unit here means finishBossBattle already ran, so no further round is
            // scheduled.
            if (!player.isAlive || !opponent.isAlive) return
            delay(400)
            startBossBattleRound()
        } catch (e: Exception) {
            Log.e("WorldBossVM", "技能执行异常", e)
            addBossLog("技能执行异常：${e.message?.take(20) ?: "未知"}")
            // After an engine exception the battle ends if either side is dead, with the win going
            // to whoever is alive; otherwise the round is retried after a shorter pause.
            if (!player.isAlive || !opponent.isAlive) { finishBossBattle(player.isAlive); return }
            delay(300)
            startBossBattleRound()
        }
    }

    /**
     * Skipped when no beast is deployed, when the beast is not flagged captured, or when its
     * computed damage is zero or negative.
     */
    private fun executeBossBeastAutoAttack() {
        val beast = playerCapturedBeast ?: return
        val opponent = opponentUnit ?: return
        if (!beast.isCaptured) return
        val beastDamage = SpiritBeastEngine.calculateBeastAutoAttackDamage(beast)
        if (beastDamage <= 0) return
        opponent.takeDamage(beastDamage)
        addBossLog("【灵兽】${beast.name}发动攻击，造成${beastDamage}点伤害")
    }

    /**
     * The delay before the action lets the "acting" message show; the action itself runs on the
     * Default dispatcher.
     */
    private suspend fun executeBossEnemyTurn() {
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        updateBossBattle(turnMessage = "${opponent.name} 行动中..")
        delay(600)
        // The action writes an optional log line into this holder, which is read back on the main
        // thread after withContext returns.
        val logMsg = Ref.ObjectRef<String>()
        withContext(Dispatchers.Default) {
            executeBossEnemyTurnAction(opponent, player, logMsg)
        }
        val logEntry: String? = logMsg.element
        logEntry?.let { addBossLog(it) }
        updateBossBattleHpMp()
        updateBossBattle(turnMessage = "")
    }

    /**
     * Uses the state captured on entry for the final copy, so logs added earlier in the round are
     * kept and the battle screen shows the result until exitBossBattle resets it.
     */
    private fun finishBossBattle(playerWon: Boolean) {
        val state = _battleState.value ?: return
        val template = currentTemplate()
        val today = todayKey()
        val cumulKey = "cumulative_damage_${template.id}"
        if (playerWon) {
            // Both outcomes consume one attempt for today.
            val used = attemptsUsed() + 1
            val cumulative = prefs.getLong(cumulKey, 0L)
            // cumulative + (maxHp - cumulative) equals maxHp, so a win marks the boss fully
            // depleted however much damage was stored before.
            val newCumulative = (cumulative + (template.maxHp - cumulative)).coerceAtMost(template.maxHp)
            prefs.edit()
                .putInt("attempts_$today", used)
                .putLong(cumulKey, newCumulative)
                .putLong("damage_$today", template.maxHp)
                .putBoolean("defeated_$today", true)
                .apply()
            progress.incrementDaily("boss_attempts")
            progress.incrementWeekly("boss_attempts")
            progress.incrementWeekly("boss_defeats")
            QuestViewModel.reportProgress(getApplication(), "boss", 1)
            // first_defeat_ is set on the first win against this boss and is shown on the boss
            // card; the first-claim bonus uses its own first_claimed_ key.
            val key = "first_defeat_${template.id}"
            val first = !prefs.getBoolean(key, false)
            if (first) prefs.edit().putBoolean(key, true).apply()
            _message.value = "妖王伏诛！今日奖励已解锁。"
            // Appends an event to the day's set in the "world_chat" preferences; the timestamp
            // prefix keeps entries unique within the string set.
            val chatPrefs = getApplication<Application>().getSharedPreferences("world_chat", Context.MODE_PRIVATE)
            val dayKey = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            val eventsKey = "game_events_$dayKey"
            val events = chatPrefs.getStringSet(eventsKey, emptySet())?.toMutableSet() ?: mutableSetOf()
            events.add("${System.currentTimeMillis()}:山海司:${template.name}已被击败！修士们欢呼雀跃。")
            chatPrefs.edit().putStringSet(eventsKey, events).apply()
        } else {
            // Damage dealt is the opponent unit's missing HP from this battle only, never
            // negative, and it is added to both the cumulative and today's totals with the
            // cumulative capped at max HP.
            val dealt = (opponentUnit?.let { (it.maxHp - it.currentHp).toLong().coerceAtLeast(0) } ?: 0L)
            val used = attemptsUsed() + 1
            val cumulative = (prefs.getLong(cumulKey, 0L) + dealt).coerceAtMost(template.maxHp)
            prefs.edit()
                .putInt("attempts_$today", used)
                .putLong(cumulKey, cumulative)
                .putLong("damage_$today", prefs.getLong("damage_$today", 0L) + dealt)
                .apply()
            progress.incrementDaily("boss_attempts")
            // A loss that brings the cumulative total to max HP makes currentBoss report the boss
            // as defeated, but defeated_ stays unset, so claimRewards then picks a tier from
            // today's damage percentage.
            val remaining = template.maxHp - cumulative
            _message.value = if (remaining > 0) "讨伐造成伤害，妖王剩余${remaining}血量，明日可继续讨伐！" else "讨伐失败，剩余${attemptsLeft()} 次。"
        }
        _battleState.value = state.copy(battleEnded = true, playerWon = playerWon, waitingForPlayer = false, availableSkills = emptyList(), turnMessage = "")
        // Reloads the boss card so HP, attempts and the new-boss flag reflect the values just
        // written.
        loadBosses()
    }

    /**
     * Resets to the default state, which ends the battle screen; the units stay referenced until
     * the next attackBoss replaces them.
     */
    fun exitBossBattle() {
        _battleState.value = BossBattleState()
    }

    /**
     * Each log line replaces the state with a longer list; the log is never trimmed during a
     * battle.
     */
    private fun addBossLog(msg: String) {
        val state = _battleState.value ?: return
        _battleState.value = state.copy(battleLogs = state.battleLogs + msg)
    }

    /**
     * HP and MP are clamped at 0 for display only; the units keep their own values.
     */
    private fun updateBossBattleHpMp() {
        val player = playerUnit ?: return
        val opponent = opponentUnit ?: return
        val state = _battleState.value ?: return
        _battleState.value = state.copy(
            playerHp = player.currentHp.coerceAtLeast(0), playerMp = player.currentMp.coerceAtLeast(0),
            enemyHp = opponent.currentHp.coerceAtLeast(0)
        )
    }

    /**
     * A null argument keeps the current value, so callers change only the fields they pass.
     */
    private fun updateBossBattle(
        round: Int? = null,
        waitingForPlayer: Boolean? = null,
        availableSkills: List<BossSkillChoice>? = null,
        turnMessage: String? = null
    ) {
        val state = _battleState.value ?: return
        _battleState.value = state.copy(
            round = round ?: state.round,
            waitingForPlayer = waitingForPlayer ?: state.waitingForPlayer,
            availableSkills = availableSkills ?: state.availableSkills,
            turnMessage = turnMessage ?: state.turnMessage
        )
    }

    /**
     * Checks rotation, defeat and the claimed_ flag before launching; the claimed flag is per day,
     * so one claim is allowed per day.
     */
    fun claimRewards(bossId: String) {
        val boss = currentBoss()
        val today = todayKey()
        if (boss.id != bossId) {
            _message.value = "今日妖王已经轮换，请重新进入。"
            loadBosses()
            return
        }
        if (!boss.isDefeated) {
            _message.value = "妖王尚未伏诛，继续讨伐可解锁奖励。"
            return
        }
        if (claimInProgress) return
        if (prefs.getBoolean("claimed_$today", false)) {
            _message.value = "今日妖王奖励已领取。"
            return
        }

        // Rejects a second call while one is running; the flag is cleared when the coroutine
        // completes, whether or not it succeeded.
        claimInProgress = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            val template = currentTemplate()
            val myDamage = prefs.getLong("damage_$today", 0)
            val defeated = prefs.getBoolean("defeated_$today", false)
            // A percentage of max HP; e.g. 3000 damage on a 10000-HP boss is 30%, which selects
            // the A tier.
            val damagePercent = myDamage.toDouble() / template.maxHp * 100
            // A recorded kill always pays the larger kill reward; without one the damage
            // percentage picks S at 60% or more, A at 25% or more and B otherwise.
            val reward = when {
                defeated -> DamageTierReward("S", 60.0, 1000, 3000, listOf("妖王精华", "妖王精华", "命格碎片"), "击杀")
                damagePercent >= 60 -> damageTiers[0]
                damagePercent >= 25 -> damageTiers[1]
                else -> damageTiers[2]
            }
            val firstKey = "first_defeat_${template.id}"
            // The first-claim bonus is keyed as "first_claimed_" plus the first_defeat_ key and is
            // set only once the items are granted below.
            val firstReward = !prefs.getBoolean("first_claimed_$firstKey", false)
            // With a 980-stone template, the A tier and a first claim, stones are 980 + 300 + 500
            // = 1780 and experience is 490 + 500 + 300 = 1290, capped at the cultivator's
            // experience cap.
            val stones = template.spiritStoneReward + reward.spiritStones + if (firstReward) 500 else 0
            val exp = template.spiritStoneReward / 2 + reward.cultivationExp + if (firstReward) 300 else 0

            // With no active cultivator nothing is granted, yet claimed_ is still set below and
            // the success message still shows.
            if (cultivator != null) {
                cultivatorRepository.saveCultivator(
                    cultivator.copy(
                        spiritStones = cultivator.spiritStones + stones,
                        cultivationProgress = cultivator.cultivationProgress.copy(
                            cultivationExp = minOf(cultivator.cultivationProgress.cultivationExp + exp, cultivator.cultivationProgress.expCap)
                        )
                    )
                )
                // Up to two template drops are added as materials at the template's quality, one
                // addItem call each.
                template.drops.take(2).forEach { drop ->
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = drop,
                            type = ItemType.MATERIAL,
                            quality = template.dropQuality,
                            description = "每日妖王掉落，可用于法宝突破、丹药和宗门周常。",
                            materialType = MaterialType.MONSTER
                        )
                    )
                }
                // Each tier extra item is added separately, so a name listed twice gives two
                // items; a fate shard also raises the "fate_shards" counter in OfflineProgress.
                reward.extraItems.forEach { drop ->
                    if (drop == "命格碎片") {
                        progress.putLong("fate_shards", progress.getLong("fate_shards") + 1)
                    }
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = drop,
                            type = ItemType.MATERIAL,
                            quality = Quality.MYSTIC,
                            description = "伤害档位奖励，可用于法宝突破和周常兑换。",
                            materialType = if (drop == "命格碎片") MaterialType.AUX else MaterialType.MONSTER
                        )
                    )
                }
                if (firstReward) {
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = "妖王精华",
                            type = ItemType.MATERIAL,
                            quality = Quality.MYSTIC,
                            description = "首次击败妖王奖励，可用于法宝突破和周常兑换。",
                            materialType = MaterialType.AUX
                        )
                    )
                    prefs.edit().putBoolean("first_claimed_$firstKey", true).apply()
                }
                // Bosses from stages without a pill mapping grant no pill.
                val pillName = getBreakthroughPillForBoss(template)
                if (pillName != null) {
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = pillName,
                            type = ItemType.CONSUMABLE,
                            quantity = 1,
                            quality = template.dropQuality,
                            description = "讨伐妖王必掉，突破至下一境界的必需丹药。",
                            consumableType = ConsumableType.PILL
                        )
                    )
                }
                // Only bosses from the GOLDEN_CORE_PREP stage also grant the sect token.
                if (template.stage == SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE_PREP) {
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = "宗门创建令",
                            type = ItemType.MATERIAL,
                            quantity = 1,
                            quality = Quality.HEAVEN,
                            description = "金丹期妖王稀有掉落，持有此令方可创建宗门。",
                            materialType = MaterialType.AUX
                        )
                    )
                }
            }
            // Written after all grants so an exception during granting leaves today unclaimed.
            prefs.edit().putBoolean("claimed_$today", true).apply()
            val rewardDesc = buildString {
                append("${reward.description}+${reward.spiritStones}灵石+${reward.cultivationExp}修为")
                if (reward.extraItems.isNotEmpty()) {
                    append("。${reward.extraItems.joinToString("。")}")
                }
                if (firstReward) append("。首次+500灵石+妖王精华")
            }
            _message.value = "领取成功：灵石+${stones}，修为+${exp}，掉落${template.drops.take(2).joinToString("。")}$rewardDesc"
            loadBosses()
        }.invokeOnCompletion { claimInProgress = false }
    }

    /**
     * Builds a ranking of four generated rivals plus the player; rival damage comes from the
     * current boss's max HP and a seed from the hash of the boss id and today's date, so it stays
     * the same all day.
     */
    fun loadRanking(bossId: String) {
        val boss = currentBoss()
        // e.g. with a 60000-HP boss and base % 3800 equal to 1000, the first rival shows 12000 +
        // 1000 = 13000 damage.
        val base = kotlin.math.abs((bossId + "-" + todayKey()).hashCode())
        val myDmg = prefs.getLong("damage_" + todayKey(), 0)
        val cPrefs = getApplication<Application>().getSharedPreferences("cultivator", Context.MODE_PRIVATE)
        val myName = cPrefs.getString("name", "道友") ?: "道友"
        val myRealm = cPrefs.getString("realm", "炼气") ?: "炼气"
        val fake = listOf(
            DamageRank(0, "青衣剑修", boss.maxHp / 5 + base % 3800, "金丹"),
            DamageRank(0, "赤炉道人", boss.maxHp / 7 + base % 2800, "筑基"),
            DamageRank(0, "寒潭散人", boss.maxHp / 9 + base % 2200, "筑基"),
            DamageRank(0, "云游散修", boss.maxHp / 12 + base % 1600, "炼气")
        )
        // The player is listed only after dealing damage today; name and realm come from the
        // "cultivator" preferences, with defaults when absent.
        val all = fake + if (myDmg > 0) listOf(DamageRank(0, myName, myDmg, myRealm)) else emptyList()
        _ranking.value = all.sortedByDescending { it.damage }.mapIndexed { i, r -> r.copy(rank = i + 1) }
    }

    fun clearAttackResult() { _attackResult.value = null }
    fun clearMessage() { _message.value = null }

    /**
     * Recomputes the boss card from preferences on every call; remaining HP comes only from the
     * cumulative total, so damage carries over between days until the boss is down.
     */
    private fun currentBoss(): BossInfo {
        val template = currentTemplate()
        val today = todayKey()
        val bossId = template.id
        // Migration runs on every call but returns immediately once the cumulative key exists.
        migrateLegacyBossData(template)
        val cumulative = prefs.getLong("cumulative_damage_$bossId", 0L)
        val hp = (template.maxHp - cumulative).coerceIn(0L, template.maxHp)
        // The tier percentage adds today's damage key to the stored cumulative; e.g. cumulative
        // 2000 plus 500 today on a 10000-HP boss is 25%, which shows A.
        val cumulativePercent = (cumulative + prefs.getLong("damage_$today", 0L)).toDouble() / template.maxHp * 100
        val tier = if (hp <= 0 || cumulativePercent >= 60) "S" else if (cumulativePercent >= 25) "A" else "B"
        val defeatedFirst = prefs.getBoolean("first_defeat_${template.id}", false)
        // The counter label is empty when no entry's value matches the boss element.
        val counter = elementCounters.entries.firstOrNull { it.value == template.element }?.key ?: ""
        val claimed = prefs.getBoolean("claimed_$today", false)
        // isClaimed is true only when today's claim flag is set and the boss HP is 0.
        return BossInfo(
            id = "${template.id}-$today", name = template.name, element = template.element,
            realmRequirement = template.realmRequirement,
            currentHp = hp, maxHp = template.maxHp, isDefeated = hp <= 0,
            rewards = "灵石 x${template.spiritStoneReward}，修为 x${template.spiritStoneReward / 2}，${template.drops.take(2).joinToString("、")}",
            isDefeatedFirstTime = defeatedFirst, damageTier = tier,
            elementCounter = if (counter.isNotEmpty()) "${counter}灵根克制" else "",
            isClaimed = claimed && hp <= 0
        )
    }

    /**
     * Runs only while no cumulative key exists for this boss, builds one from the older per-day
     * keys, and writes it so later calls skip this.
     */
    private fun migrateLegacyBossData(template: BossTemplate) {
        val cumulKey = "cumulative_damage_${template.id}"
        if (prefs.contains(cumulKey)) return
        var maxCumulative = 0L
        // Scans today and the 30 days before it in local time; any day flagged defeated sets the
        // cumulative total to full HP at once.
        for (offset in 0..30) {
            val dateKey = SimpleDateFormat("yyyyMMdd", Locale.US).let {
                val cal = Calendar.getInstance()
                cal.add(Calendar.DAY_OF_YEAR, -offset)
                it.format(cal.time)
            }
            val dmg = prefs.getLong("damage_$dateKey", 0)
            val hp = prefs.getLong("hp_$dateKey", template.maxHp)
            if (prefs.getBoolean("defeated_$dateKey", false)) {
                prefs.edit().putLong(cumulKey, template.maxHp).apply()
                return
            }
            // Spent HP per day is max HP minus that day's stored hp_ value clamped to range, and
            // the largest one wins; e.g. hp_ of 7000 on a 10000-HP boss records 3000.
            val spent = (template.maxHp - hp.coerceIn(0L, template.maxHp))
            if (spent > maxCumulative) maxCumulative = spent
        }
        prefs.edit().putLong(cumulKey, maxCumulative).apply()
    }

    /**
     * Falls back to the first catalog boss when nothing is unlocked; the index comes from the hash
     * of today's date, so repeated calls agree within a day, but a change in pool size after a
     * stage-up can select a different boss the same day.
     */
    private fun currentTemplate(): BossTemplate {
        val available = allTemplates.filter { unlockRules.canUse(unlockedStage, it.stage) }
        val pool = available.ifEmpty { allTemplates.take(1) }
        return pool[kotlin.math.abs(todayKey().hashCode()) % pool.size]
    }

    /**
     * Suspends on the repository; a null cultivator is passed on to unlockRules as is.
     */
    private suspend fun refreshStage() {
        val cultivator = cultivatorRepository.getActiveCultivator()
        unlockedStage = unlockRules.currentStage(cultivator)
    }

    /**
     * Pays a small automatic reward for yesterday's damage when it was never claimed or
     * auto-settled; only the previous day is checked.
     */
    private suspend fun checkPreviousDaySettlement() {
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = format.format(cal.time)
        val prevDamage = prefs.getLong("damage_$yesterday", 0)
        if (prevDamage <= 0) return
        if (prefs.getBoolean("auto_settled_$yesterday", false)) return
        if (prefs.getBoolean("claimed_$yesterday", false)) return
        // e.g. 2500 damage yesterday pays 150 stones and 300 experience.
        val stones = when {
            prevDamage >= 6000 -> 300L
            prevDamage >= 2000 -> 150L
            else -> 50L
        }
        val exp = stones * 2
        // With no active cultivator it returns before setting auto_settled_, so the settlement is
        // tried again on the next load.
        val cultivator = cultivatorRepository.getActiveCultivator() ?: return
        cultivatorRepository.saveCultivator(cultivator.copy(
            spiritStones = cultivator.spiritStones + stones,
            cultivationProgress = cultivator.cultivationProgress.copy(
                cultivationExp = minOf(cultivator.cultivationProgress.cultivationExp + exp, cultivator.cultivationProgress.expCap)
            )
        ))
        prefs.edit().putBoolean("auto_settled_$yesterday", true).apply()
        _message.value = "昨日妖王讨伐结算：伤害${prevDamage}，奖励灵石+$stones、修为+$exp"
    }

    /**
     * Uses the device's local date, so every per-day key rolls over at local midnight.
     */
    private fun todayKey(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    private fun attemptsUsed(): Int = prefs.getInt("attempts_${todayKey()}", 0)
    /**
     * With the daily limit of 3 and 1 attempt used, 2 remain; the result never goes below 0.
     */
    fun attemptsLeft(): Int = (dailyLimit() - attemptsUsed()).coerceAtLeast(0)

    fun getBossAdUsedToday(): Int = adPrefs.getInt("boss_ad_${todayKey()}", 0)
    /**
     * Two ad refills per day, never reported below 0.
     */
    fun getBossAdRemaining(): Int = (2 - getBossAdUsedToday()).coerceAtLeast(0)
    /**
     * Allowed twice a day. Each use lowers today's used count by 2, floored at 0, so used 3
     * becomes 1 and 2 attempts open up.
     */
    fun refillBossByAd(): Boolean {
        if (getBossAdUsedToday() >= 2) return false
        val today = todayKey(); val used = attemptsUsed()
        prefs.edit().putInt("attempts_$today", (used - 2).coerceAtLeast(0)).apply()
        val k2 = todayKey(); adPrefs.edit().putInt("boss_ad_$k2", getBossAdUsedToday() + 1).apply()
        _message.value = "仙缘降临！妖王讨伐次数+2"
        loadBosses(); return true
    }

    /**
     * Maps the boss's unlock stage to a breakthrough pill name; stages outside the listed ones get
     * null and claimRewards adds no pill.
     */
    private fun getBreakthroughPillForBoss(template: BossTemplate): String? {
        return when (template.stage) {
            SinglePlayerContentCatalog.UnlockStage.QI_EARLY,
            SinglePlayerContentCatalog.UnlockStage.QI_MIDDLE,
            SinglePlayerContentCatalog.UnlockStage.QI_LATE,
            SinglePlayerContentCatalog.UnlockStage.QI_PERFECTION -> "筑基丹"
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_EARLY,
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_MIDDLE,
            SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE_PREP -> "金丹引"
            SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE -> "元婴露"
            SinglePlayerContentCatalog.UnlockStage.NASCENT_SOUL -> "化神丹"
            else -> null
        }
    }

    /**
     * The base number of attempts per day before ad refills; attemptsLeft subtracts today's used
     * count from it.
     */
    fun dailyLimit(): Int = 3
}
