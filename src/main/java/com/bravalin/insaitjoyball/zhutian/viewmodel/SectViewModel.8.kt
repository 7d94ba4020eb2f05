package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleResult
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleUnit
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.ActiveFormation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/**
 * Holds the state of one sect raid and publishes it through LiveData. The lateinit preferences and
 * progress fields must be assigned before startSectBattle runs, or Kotlin throws
 * UninitializedPropertyAccessException on first access.
 */
class SectViewModel(application: Application) : AndroidViewModel(application) {
    private val cultivatorRepository = CultivatorRepository(application)
    private val itemRepository = ItemRepository(application)
    // ════════════════════════════════════════════════════════════════
    // 宗门战斗 — 玩家宗门发起讨伐战
    // ════════════════════════════════════════════════════════════════

    // ── 战斗 LiveData ──
    private val _sectBattlePlayerHp = MutableLiveData(0)
    private val _sectBattlePlayerMaxHp = MutableLiveData(100)
    private val _sectBattlePlayerMp = MutableLiveData(0)
    private val _sectBattlePlayerMaxMp = MutableLiveData(50)
    private val _sectBattleEnemyHp = MutableLiveData(0)
    private val _sectBattleEnemyMaxHp = MutableLiveData(100)
    private val _sectBattleEnemyName = MutableLiveData("")
    private val _sectBattleRound = MutableLiveData(0)
    private val _sectBattleLogs = MutableLiveData<List<String>>(emptyList())
    private val _sectBattleDiscipleStatus = MutableLiveData<List<DiscipleBattleStatus>>(emptyList())

    private var sectBattleRoundNum: Int = 0
    private var sectBattlePlayerUnit: Unit? = null
    private var sectBattleEnemyUnit: Unit? = null
    /**
     * These are only initialized inside startSectBattle after every precondition passes. Reading
     * them before a raid has started throws.
     */
    lateinit var sectBattleDiscipleUnits: List<SectBattleUnit>
    lateinit var sectBattleEnemyMinions: List<SectBattleUnit>
    private lateinit var sectBattleTargetId: String

    // ── 状态 ──
    private val _isInBattle = MutableLiveData<Boolean>()
    private val _battleResult = MutableLiveData<SectBattleResult?>()

    // ── 装备/法宝/阵法 ──
    private lateinit var sectBondedArtifacts: List<BondedArtifact>
    private lateinit var sectActiveFormations: List<ActiveFormation>
    private lateinit var sectAssistingBeasts: List<SpiritBeast>
    private lateinit var sectArtifactPrefs: android.content.SharedPreferences
    private lateinit var sectFormationPrefs: android.content.SharedPreferences
    private lateinit var sectBeastPrefs: android.content.SharedPreferences

    // ── 工具 ──
    private val _message = MutableLiveData<String>()
    private lateinit var progress: OfflineProgress
    private lateinit var prefs: android.content.SharedPreferences
    private val _disciples = MutableLiveData<List<SectDisciple>>()

    /**
     * The checks run in a fixed order, and each failure only posts a message and returns. No
     * battle state changes and no daily raid is spent until all of them pass.
     */
    fun startSectBattle(targetId: String) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                _message.value = "请先创建角色。"
                return@launch
            }
            if (prefs.getString("name", null) == null) {
                _message.value = "你尚未创建或加入宗门。"
                return@launch
            }
            // A missing "is_master" key defaults to true, so only an explicit false blocks the
            // raid.
            if (!prefs.getBoolean("is_master", true)) {
                _message.value = "只有宗主才能发起宗门讨伐。"
                return@launch
            }
            // The cap is three raids per day. The count read here is incremented further down,
            // only after the target is confirmed.
            if (progress.getDaily("sect_raids") >= 3) {
                _message.value = "今日宗门讨伐次数已用完（3次/日）。"
                return@launch
            }
            val disciples = _disciples.value ?: emptyList()
            if (disciples.isEmpty()) {
                _message.value = "没有弟子，无法发起宗门战。请先招募弟子。"
                return@launch
            }
            // A disciple list that exists but has no living members is rejected separately from an
            // empty one.
            if (disciples.none { it.isAlive }) {
                _message.value = "没有存活弟子，无法发起宗门讨伐。"
                return@launch
            }
            val target = getRaidTargets().find { it.id == targetId }
            if (target == null) {
                _message.value = "讨伐目标不存在。"
                return@launch
            }

            // From here on the raid counts as used. Failures while loading skills, attributes or
            // equipment fall back to defaults instead of aborting.
            _isInBattle.value = true
            _battleResult.value = null
            progress.incrementDaily("sect_raids")
            sectBattleTargetId = targetId
            sectBattleRoundNum = 0

            // If skills fail to load, the battle goes ahead with no skills rather than being
            // cancelled.
            val skills = try {
                itemRepository.getCombinedSkillModels(cultivator)
            } catch (e: Exception) {
                emptyList()
            }
            val attributes = try {
                val (equippedCultivator, equipment) = itemRepository.getAttributeEquipmentLoadout(cultivator)
                val calculator = AttributeCalculator()
                calculator.calculateFromCultivatorData(
                    equippedCultivator, skills, itemRepository.getCombinedTechniqueModels(cultivator),
                    equipment = equipment
                ).final
            } catch (e: Exception) {
                null
            }

            // 属性计算失败时按境界与修为估算
            val vitality = if (attributes != null) attributes.vitality
                else (cultivator.cultivationProgress.cultivationExp.toInt() / 100 + 10).coerceAtLeast(10)
            // Realm order 2 gives spirit 16, speed 20 and willpower 11.
            val spirit = if (attributes != null) attributes.spirit else cultivator.realm.order * 3 + 10
            val wisdom = if (attributes != null) attributes.wisdom
                else cultivator.cultivationProgress.comprehensionInsight.coerceAtLeast(5)
            val speed = if (attributes != null) attributes.speed else cultivator.realm.order * 5 + 10
            val damageReduction = if (attributes != null) attributes.damageReduction else 0.05
            val willpower = if (attributes != null) attributes.willpower else cultivator.realm.order * 3 + 5
            val critRate = if (attributes != null) attributes.critRate else 0.1
            val critDamage = if (attributes != null) attributes.critDamage else 1.5
            val hitRate = if (attributes != null) attributes.hitRate else 0.9
            val dodgeRate = if (attributes != null) attributes.dodgeRate else 0.1
            val playerAttributes = Attributes(
                vitality, spirit, wisdom, speed, willpower,
                critRate = critRate, critDamage = critDamage, damageReduction = damageReduction,
                hitRate = hitRate, dodgeRate = dodgeRate
            )

            // A missing key, unparseable JSON or a JSON null all yield no bonded artifacts.
            sectBondedArtifacts = try {
                val json = sectArtifactPrefs.getString("bonded_artifacts", null)
                if (json != null) {
                    JsonHelper.gson.fromJson<List<BondedArtifact>>(
                        json, object : TypeToken<List<BondedArtifact>>() {}.type
                    ) ?: emptyList()
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }
            sectActiveFormations = try {
                val formationId = sectFormationPrefs.getString("active_formation_id", null)
                val turns = sectFormationPrefs.getInt("active_formation_turns", 0)
                // A formation applies only when an id is stored and turns remain above zero. It is
                // tagged as the player's side.
                if (formationId != null && turns > 0) listOf(ActiveFormation(formationId, turns, "player"))
                else emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            // 只有已捕获且忠诚度不低于 30 的灵兽随行
            sectAssistingBeasts = try {
                val json = sectBeastPrefs.getString("captured_beasts", null)
                if (json != null) {
                    val all: List<SpiritBeast>? = JsonHelper.gson.fromJson(
                        json, object : TypeToken<List<SpiritBeast>>() {}.type
                    )
                    (all ?: emptyList()).filter { it.isCaptured && it.loyalty >= 30 }
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }

            // The passive bonus uses only the beasts that passed the loyalty filter above.
            val bonus = SpiritBeastEngine.calculatePassiveBonus(sectAssistingBeasts, emptyMap())
            // Base HP is order × 150 + 300 and base MP is order × 30 + 80. Realm order 2 gives 600
            // HP and 140 MP before other bonuses.
            sectBattlePlayerUnit = BattleAssembler.assemblePlayerUnit(
                cultivator.realm.order * 150 + 300, cultivator.realm.order * 30 + 80, playerAttributes, skills,
                cultivator.realm, sectAssistingBeasts, sectBondedArtifacts, sectActiveFormations, bonus
            )

            val power = target.power
            // Every enemy stat scales with target power. At power 1000 the stats are
            // 50/40/30/20/30, with 800 HP and 300 MP. The floors keep weak targets playable: at
            // power 100, HP becomes 200 instead of 80.
            val enemyStat = (power * 0.03).toInt()
            val enemyAttributes = Attributes(
                (power * 0.05).toInt().coerceAtLeast(15), (power * 0.04).toInt().coerceAtLeast(10),
                enemyStat.coerceAtLeast(5), (power * 0.02).toInt().coerceAtLeast(5), enemyStat.coerceAtLeast(5),
                critRate = 0.08, critDamage = 1.5, damageReduction = 0.03, hitRate = 0.88, dodgeRate = 0.06
            )
            sectBattleEnemyUnit = BattleAssembler.assembleEnemyUnit(
                "sect_enemy_${target.id}", "${target.name}宗主",
                (power * 0.8).toInt().coerceAtLeast(200), (power * 0.3).toInt().coerceAtLeast(50),
                enemyAttributes, listOf("邪功", "妖法"), isBoss = true
            )

            // Only living disciples fight, and each one starts at full HP and MP. Skill power is
            // spirit × (score × 0.1 + 1), floored at 10. Spirit 20 with score 5 gives 30.
            val aliveDisciples = disciples.filter { it.isAlive }
            sectBattleDiscipleUnits = aliveDisciples.map { disciple ->
                SectBattleUnit(
                    disciple.id, "${disciple.type.label}·${disciple.name}", true,
                    disciple.maxHp, disciple.maxHp, disciple.maxMp, disciple.maxMp,
                    disciple.attributes,
                    disciple.skills.map { skill ->
                        SectBattleSkill(
                            skill.id, skill.name, skill.manaCost, skill.cooldown,
                            (disciple.attributes.spirit * (skill.score * 0.1 + 1.0)).toInt().coerceAtLeast(10),
                            skill.targetSelf, false
                        )
                    }
                )
            }

            // 按讨伐目标决定敌方弟子数量
            val minionCount = when (targetId) {
                "raid_2", "raid_3" -> 2
                "raid_4" -> 3
                else -> 1
            }
            // Minions are built from a third of the target's power. At power 900 that is
            // minionPower 300, giving 150 HP, 60 MP, vitality 9, speed 5 (floored), and skill
            // power 12 and 24.
            sectBattleEnemyMinions = (1..minionCount).map { index ->
                val minionPower = (power / 3).toDouble()
                val minionHp = (minionPower * 0.5).toInt()
                val minionMp = (minionPower * 0.2).toInt()
                val minionStat = (minionPower * 0.02).toInt()
                SectBattleUnit(
                    "enemy_minion_$index", "敌方弟子$index", false,
                    minionHp.coerceAtLeast(80), minionHp.coerceAtLeast(80),
                    minionMp.coerceAtLeast(30), minionMp.coerceAtLeast(30),
                    Attributes(
                        (minionPower * 0.03).toInt().coerceAtLeast(8), minionStat.coerceAtLeast(5),
                        minionStat.coerceAtLeast(3), (minionPower * 0.01).toInt().coerceAtLeast(5),
                        minionStat.coerceAtLeast(3),
                        critRate = 0.05, critDamage = 1.4, damageReduction = 0.02, hitRate = 0.85, dodgeRate = 0.04
                    ),
                    listOf(
                        SectBattleSkill("minion_atk_$index", "邪术", 5, 0, (minionPower * 0.04).toInt().coerceAtLeast(8)),
                        SectBattleSkill("minion_skill_$index", "妖法", 12, 2, (minionPower * 0.08).toInt().coerceAtLeast(15))
                    )
                )
            }

            // Both units were assigned earlier in this same coroutine, so these non-null
            // assertions hold.
            val playerUnit = sectBattlePlayerUnit!!
            val enemyUnit = sectBattleEnemyUnit!!
            // Initial values are published here so the UI shows full bars and round 0 before the
            // first round resolves.
            _sectBattlePlayerHp.value = playerUnit.currentHp
            _sectBattlePlayerMaxHp.value = playerUnit.maxHp
            _sectBattlePlayerMp.value = playerUnit.currentMp
            _sectBattlePlayerMaxMp.value = playerUnit.maxMp
            _sectBattleEnemyHp.value = enemyUnit.currentHp
            _sectBattleEnemyMaxHp.value = enemyUnit.maxHp
            _sectBattleEnemyName.value = enemyUnit.name
            _sectBattleRound.value = 0

            val logs = mutableListOf(
                "【宗门战开始】${cultivator.name}率${aliveDisciples.size}名弟子讨伐${target.name}！"
            )
            if (sectBondedArtifacts.isNotEmpty()) {
                logs.add("【器灵】${sectBondedArtifacts.joinToString("、") { it.name }}附体，加成已生效")
            }
            if (sectActiveFormations.isNotEmpty()) {
                // The active formation list holds at most one entry. Its display name falls back
                // to the raw id when the id is absent from the pool.
                val formationName = FormationPool.getAllFormations()
                    .find { it.id == sectActiveFormations.first().formationId }?.name
                    ?: sectActiveFormations.first().formationId
                logs.add("【阵法】${formationName}已布下，加成已生效")
            }
            if (sectAssistingBeasts.isNotEmpty()) {
                logs.add("【灵兽】${sectAssistingBeasts.joinToString("、") { it.name }}随行，被动加成已生效")
            }
            _sectBattleLogs.value = logs
            // This status snapshot is taken from the freshly built units, so every disciple
            // appears alive at full HP.
            _sectBattleDiscipleStatus.value = sectBattleDiscipleUnits.map { unit ->
                DiscipleBattleStatus(unit.name, "", unit.currentHp, unit.maxHp, unit.isAlive)
            }

            // The first round starts only after every unit, log entry and LiveData value has been
            // set.
            startSectBattleRound()
        }
    }
}
