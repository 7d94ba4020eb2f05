/*
 * Drives the cultivation screen: it reads the active cultivator from the database, converts it
 * into engine data, computes bonuses and publishes state through LiveData for the UI to observe. A
 * retreat begins in startRetreat, which validates the request and charges spirit stones. A
 * one-second polling timer then counts down and calls completeRetreat when it reaches zero, and
 * loadActiveCultivator resumes that timer or settles an expired retreat on the next load.
 * attemptBreakthrough charges stones and a pill for a realm crossing, then may stop to raise
 * triggerTribulation. completeTribulation(true) sets skipTribulationCheck and re-enters it to
 * finish the breakthrough without charging again. Cultivator changes are written through
 * persistCultivatorDataSync before the LiveData is updated, and several bonuses are re-read from
 * SharedPreferences each time they are needed.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.config.OfflineBalance
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveEngine
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.AttributesData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationBonuses
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationConstants
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationEngine
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationProgressData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.TribulationEngine
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 修仙核心 ViewModel。
 *
 * 管理修仙相关状态：角色信息、修仙结果、突破结果、加成数据、闭关状态。
 */
class CultivationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared database instance; the DAOs handed to the three repositories below all come from it.
     */
    private val database = AppDatabase.getInstance(application)
    internal val cultivationEngine = CultivationEngine()
    private val attributeCalculator = AttributeCalculator()
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)
    private val itemRepository = ItemRepository(database.itemDefinitionDao(), database.playerSkillDao(), database.playerTechniqueDao(), database.playerInventoryDao())
    /**
     * Holds the daily and weekly counters; "cultivate_sessions" is checked against the retreat
     * limit and incremented only when a retreat is settled.
     */
    private val progress = OfflineProgress(application)
    /**
     * Per-day event lists written by writeGossip.
     */
    private val gossipPrefs = application.getSharedPreferences("world_chat", android.content.Context.MODE_PRIVATE)
    private val cavePrefs = application.getSharedPreferences("cave_data", android.content.Context.MODE_PRIVATE)
    /**
     * Per-day counters for ad-based retreat shortening, keyed "retreat_ad_yyyyMMdd".
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", android.content.Context.MODE_PRIVATE)

    /** 获取 [getCaveCultivationBonus] 的修仙加成（灵气加成 + 聚灵阵产出） */
    private fun getCaveCultivationBonus(): Double {
        // Sums four independent sources into one additive cultivation-exp bonus, re-reading
        // SharedPreferences on every call. A missing key or unparsable JSON in any source
        // contributes 0 rather than failing the whole sum. The result is added on top of
        // currentBonuses at settlement and in the preview.
        var bonus = 0.0
        // 洞府灵气加成
        val prefs = getApplication<Application>().getSharedPreferences("cultivator", android.content.Context.MODE_PRIVATE)
        bonus += prefs.getInt("cave_cultivation_bonus", 0) / 100.0  // 如 5 → 0.05

        // 聚灵阵每日产出也直接转化为修仙加成
        val gridJson = cavePrefs.getString("cave_grid", null)
        // Malformed grid JSON becomes null, which skips the whole formation-array section.
        val grid = gridJson?.let {
            try { JsonHelper.gson.fromJson<CaveGrid>(it, object : TypeToken<CaveGrid>() {}.type) }
            catch (_: Exception) { null }
        }
        if (grid != null && grid.buildings.isNotEmpty()) {
            val buffs = CaveEngine.calculateFengShui(grid)
            // Only the first building with this template id is counted; any further copies add
            // nothing.
            val jangxtai = grid.buildings.firstOrNull { it.templateId == "juling_zhentai" }
            if (jangxtai != null) {
                // The production is computed with the feng-shui buffs of the whole grid and scaled
                // the same way as the cave bonus, so a daily production of 20 adds 0.2.
                val dailyProd = CaveEngine.calculateProduction(jangxtai, buffs)
                bonus += dailyProd / 100.0
            }
        }

        // 灵兽被动加成
        val beastPrefs = getApplication<Application>().getSharedPreferences("spirit_beast", android.content.Context.MODE_PRIVATE)
        val ownedJson = beastPrefs.getString("captured_beasts", null)
        val capturedBeasts = ownedJson?.let {
            // A parse failure or a JSON null both yield an empty list, which skips the beast
            // section below.
            try { com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<List<com.bravalin.insaitjoyball.zhutian.engine.beast.CapturedBeast>>(it, object : com.google.gson.reflect.TypeToken<List<com.bravalin.insaitjoyball.zhutian.engine.beast.CapturedBeast>>() {}.type) ?: emptyList() }
            catch (_: Exception) { emptyList() }
        } ?: emptyList()
        if (capturedBeasts.isNotEmpty()) {
            val extJson = beastPrefs.getString("extended_data", null)
            // The extended data is optional; without it the beasts are passed with an empty map.
            val extData = extJson?.let {
                try { com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<Map<String, com.bravalin.insaitjoyball.zhutian.engine.beast.BeastExtData>>(it, object : com.google.gson.reflect.TypeToken<Map<String, com.bravalin.insaitjoyball.zhutian.engine.beast.BeastExtData>>() {}.type) ?: emptyMap() }
                catch (_: Exception) { emptyMap() }
            } ?: emptyMap()
            val beastBonus = com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.calculatePassiveBonus(capturedBeasts, extData)
            // Unlike the cave values, the beast bonus is added as returned, without dividing by
            // 100.
            bonus += beastBonus.cultivationExpBonus
        }

        // 阵法加成
        val formationPrefs = getApplication<Application>().getSharedPreferences("formation_data", android.content.Context.MODE_PRIVATE)
        val formationId = formationPrefs.getString("active_formation_id", null)
        val formationDuration = formationPrefs.getInt("active_formation_turns", 0)
        // A formation counts only when an id is stored and its remaining turns are positive; it is
        // rebuilt as a single player-owned ActiveFormation just to query its bonus.
        if (formationId != null && formationDuration > 0) {
            val formations = listOf(com.bravalin.insaitjoyball.zhutian.engine.formation.ActiveFormation(formationId, formationDuration, "player"))
            bonus += com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine.getFormationCultivationBonus(formations)
        }

        return bonus
    }

    /**
     * Appends one event to today's set under "game_events_yyyyMMdd", so each day's events are kept
     * under their own key.
     */
    private fun writeGossip(type: String, content: String) {
        val ts = System.currentTimeMillis()
        val dateKey = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(ts))
        val prefKey = "game_events_$dateKey"
        // A mutable copy is made because the SharedPreferences contract forbids modifying the set
        // returned by getStringSet.
        val existing = gossipPrefs.getStringSet(prefKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        // The millisecond timestamp prefix keeps identical messages distinct inside the set, and
        // it also lets readers order or date the entries.
        existing.add("$ts:$type:$content")
        gossipPrefs.edit().putStringSet(prefKey, existing).apply()
    }

    /** 当前角色数据（查库后转换为引擎用的 CultivatorData）。 */
    val cultivator: MutableLiveData<CultivatorData?> = MutableLiveData()

    /** 修仙结果（闭关结算后设置）。 */
    val cultivationResult: MutableLiveData<CultivationResult?> = MutableLiveData()

    /** 突破结果（尝试突破后设置）。 */
    val breakthroughResult: MutableLiveData<BreakthroughResult?> = MutableLiveData()

    /** 是否正在执行修仙/突破操作。 */
    val isCultivating: MutableLiveData<Boolean> = MutableLiveData(false)

    /** 错误信息。 */
    val error: MutableLiveData<String?> = MutableLiveData()

    /** 计算好的修仙加成（属性+技能+功法+气运+灵根+装备）。 */
    val currentBonuses: MutableLiveData<CultivationBonuses> = MutableLiveData()

    /** 闭关剩余时间（毫秒）。 */
    val retreatRemainingMillis: MutableLiveData<Long> = MutableLiveData(0L)

    /** 是否正在闭关。 */
    val isInRetreat: MutableLiveData<Boolean> = MutableLiveData(false)

    // 闭关倒计时定时器
    private var timerJob: Job? = null

    /**
     * 加载当前活跃角色数据到 ViewModel。
     * 从 CultivatorRepository 查库 → 转换为 CultivatorData → 更新 LiveData。
     */
    fun loadActiveCultivator() {
        // Marks the view model busy while the load runs; the flag is cleared on both the not-found
        // path and the normal end.
        isCultivating.value = true
        // 清除上次结果（在查库之前，以免抹去渡劫归来的突破结果或刚结算的闭关结果）
        cultivationResult.value = null
        breakthroughResult.value = null
        // Clearing the results before launching means results set later by this same load (an
        // expired retreat settled below) are not wiped.
        viewModelScope.launch {
            val entity = cultivatorRepository.getActiveCultivator()
            // With no active cultivator the bonuses and the retreat state are left untouched.
            if (entity == null) {
                error.value = "未找到活跃角色"
                cultivationResult.value = null
                breakthroughResult.value = null
                isCultivating.value = false
                return@launch
            }
            val data = entity.toCultivatorData()
            // The UI sees the raw cultivator before the bonuses are ready; currentBonuses is
            // filled in further down.
            cultivator.value = data

            // 读取命格列表（用于气运加成）
            val destinies = getApplication<Application>().getSharedPreferences("destiny", android.content.Context.MODE_PRIVATE)
                .getStringSet("owned_destinies", emptySet())?.toList() ?: emptyList()

            // 以有效装备重算面板
            val (effectiveCultivator, attributeEquipmentBonus) =
                itemRepository.getAttributeEquipmentLoadout(entity)
            // Skills and techniques from the repository are combined with the effective equipment
            // loadout to compute the panel bonuses.
            val skills = itemRepository.getCombinedSkillModels(entity)
            val techniques = itemRepository.getCombinedTechniqueModels(entity)
            val bonuses = attributeCalculator.calculateFromCultivatorData(
                effectiveCultivator,
                skills,
                techniques,
                destinies,
                extraArtifacts = attributeEquipmentBonus,
            )
            // 解析灵根信息
            val roots: List<SpiritualRoot> = try {
                // If the roots JSON fails to parse, the list is empty: strength falls back to 50
                // and both labels become empty strings. With strengths 60 and 85 the strength is
                // 85.
                JsonHelper.gson.fromJson(entity.spiritualRootsJson, object : TypeToken<List<SpiritualRoot>>() {}.type) ?: emptyList()
            } catch (_: Exception) { emptyList() }
            // 灵根强度 = 最强灵根的 strength，无灵根时取 50
            val rootStrength = roots.maxOfOrNull { it.strength }?.toDouble() ?: 50.0
            // 灵根等级：稀缺度最高的那个（天灵根>真灵根>变异灵根>伪灵根）
            val rootGrade = roots.minByOrNull { gradeOrderForDisplay(it.grade) }?.grade?.label ?: ""
            // 灵根元素名称
            val rootElements = roots.joinToString("、") { it.element.label }

            // 解析先天命格
            val fates: List<com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate> = try {
                // Only the fate names are kept, for display in the bonuses object.
                JsonHelper.gson.fromJson(entity.preHeavenFatesJson, object : TypeToken<List<com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate>>() {}.type) ?: emptyList()
            } catch (_: Exception) { emptyList() }
            val fateNames = fates.map { it.name }

            // 根据功法品阶计算功法品质
            val techniqueTier = try {
                // The technique list is fetched again here, inside the try, so a failure only
                // affects the quality tier.
                val allTechs = itemRepository.getCombinedTechniqueModels(entity)
                // Takes the technique with the smallest grade order, the best grade (天阶上品 is 0,
                // 黄阶下品 11). The mapping is: order ≤2 DIVINE, 3–4 IMMORTAL, 5–6 SPIRITUAL, 7–8
                // RARE, above 8 UNCOMMON; for example order 6 gives SPIRITUAL. No techniques, or any
                // exception, gives RARE.
                val bestGrade = allTechs.minByOrNull { it.grade.order }?.grade
                when {
                    bestGrade == null -> "RARE"
                    bestGrade.order <= 2 -> "DIVINE"
                    bestGrade.order <= 4 -> "IMMORTAL"
                    bestGrade.order <= 6 -> "SPIRITUAL"
                    bestGrade.order > 8 -> "UNCOMMON"
                    else -> "RARE"
                }
            } catch (_: Exception) { "RARE" }

            // Bonuses must be published before checkAndCompleteRetreat runs, because settling an
            // expired retreat reads currentBonuses.
            currentBonuses.value = CultivationBonuses(
                cultivationExpBonus = bonuses.cultivationExpBonus,
                comprehensionBonus = bonuses.comprehensionBonus,
                breakthroughBonus = bonuses.breakthroughBonus,
                spiritualRootStrength = rootStrength,
                techniqueQuality = techniqueTier,
                spiritualRootGradeLabel = rootGrade,
                spiritualRootElementLabel = rootElements,
                preHeavenFateLabels = fateNames,
            )
            // 检查是否有进行中的闭关
            checkAndCompleteRetreat(data)

            // Reached only when no exception was thrown above.
            isCultivating.value = false
        }
    }

    /**
     * 开始闭关，消耗灵石。
     * 检查每日次数限制与剩余寿元。
     */
    fun startRetreat(years: Int) {
        // Does nothing until loadActiveCultivator has filled the LiveData. The checks run in
        // order: already in retreat, daily limit, lifespan, years, stones. Only the first failing
        // check sets error.
        val cultivator = cultivator.value ?: return
        // 验证是否已在闭关
        if (cultivationEngine.isInRetreat(cultivator)) {
            error.value = "已在闭关中"
            return
        }
        // 检查每日次数限制
        val retreatToday = progress.getDaily("cultivate_sessions")
        // The limit depends on the realm; the count it is compared with grows only when a retreat
        // is settled, so a cancelled retreat does not use up a session.
        val dailyLimit = OfflineBalance.dailyRetreatLimit(cultivator.realm)
        if (retreatToday >= dailyLimit) {
            error.value = "今日闭关次数已用完（${dailyLimit}次/日），明日再来。"
            return
        }
        // 检查寿命是否足够
        val remainingLifespan = cultivator.lifespan - cultivator.age
        if (remainingLifespan <= 0) {
            error.value = "寿元已尽，无法闭关。"
            return
        }
        // Checked before the non-positive case, so with 30 years left a request for 40 reports the
        // 30-year maximum. A negative request passes this check and is caught just below.
        if (years > remainingLifespan) {
            error.value = "寿元不足，最多可闭关${remainingLifespan}年。"
            return
        }
        if (years <= 0) {
            error.value = "请输入有效的闭关年限。"
            return
        }
        // The cost grows with the realm order: order 3 costs 300 stones.
        val stoneCost = cultivator.realm.order * 100L
        if (cultivator.spiritStones < stoneCost) {
            error.value = "灵石不足，无法闭关（需要${stoneCost}灵石）"
            return
        }
        // The engine stamps the retreat times. The stones are deducted from its returned copy so
        // that the retreat fields and the charge are saved together.
        val updated = cultivationEngine.startRetreat(cultivator, years)
        // 扣除灵石
        val finalData = updated.copy(spiritStones = updated.spiritStones - stoneCost)
        // Saved before the LiveData is updated, so a reload during the countdown finds the retreat
        // on record.
        persistCultivatorDataSync(finalData)
        this.cultivator.value = finalData
        isInRetreat.value = true
        startRetreatTimer()
    }

    /**
     * Cancelling first keeps a single polling loop even when this is called from start, load and
     * reload paths.
     */
    private fun startRetreatTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (true) {
                // The loop ends quietly if the cultivator disappears from the LiveData.
                val cultivator = cultivator.value ?: return@launch
                val remaining = cultivationEngine.getRetreatRemainingMillis(cultivator)
                retreatRemainingMillis.value = remaining
                if (remaining <= 0) {
                    // completeRetreat launches its own coroutine, and returning here ends the loop
                    // so the retreat is settled only once from this timer.
                    completeRetreat()
                    return@launch
                }
                // The remaining time shown in the UI therefore updates at most once per second.
                delay(1000)
            }
        }
    }

    /**
     * Called during loading to reconcile a retreat that may have started in an earlier session: it
     * resumes the countdown if the retreat is still running, settles it if the end time has
     * passed, and otherwise just refreshes isInRetreat.
     */
    private suspend fun checkAndCompleteRetreat(data: CultivatorData) {
        if (cultivationEngine.isInRetreat(data)) {
            isInRetreat.value = true
            startRetreatTimer()
        } else {
            val remaining = cultivationEngine.getRetreatRemainingMillis(data)
            // A positive start time with no time left means the retreat ended while the screen was
            // away. The settlement below repeats completeRetreat inline, adding the cave bonus to
            // the exp bonus in the same way.
            if (data.cultivationProgress.retreatStartTime > 0 && remaining <= 0) {
                // 闭关刚结束，计算收益
                val bonuses = (currentBonuses.value ?: CultivationBonuses()).copy(
                    cultivationExpBonus = (currentBonuses.value?.cultivationExpBonus ?: 0.0) + getCaveCultivationBonus()
                )
                // Unlike completeRetreat, the engine runs on the loading coroutine's dispatcher
                // here, and any exception propagates out of loadActiveCultivator's coroutine.
                val result = cultivationEngine.completeRetreat(data, bonuses)
                persistCultivatorDataSync(result.cultivator)
                cultivator.value = result.cultivator
                cultivationResult.value = result
                breakthroughResult.value = null
                isInRetreat.value = false
                retreatRemainingMillis.value = 0L
                // 累加每日总次数
                progress.incrementDaily("cultivate_sessions")
                progress.incrementWeekly("cultivate_sessions")
                // 任务进度
                QuestViewModel.reportProgress(getApplication(), "cultivation", 1)
                if (result.summary.lifespanDepleted) {
                    error.value = "寿元耗尽！需转世重修"
                }
            } else {
                // Covers a cultivator with no retreat on record (start time 0) as well as any case
                // where the engine reports no active retreat.
                isInRetreat.value = cultivationEngine.isInRetreat(data)
                if (isInRetreat.value == true) startRetreatTimer()
            }
        }
    }

    /**
     * The bonuses, including a fresh cave bonus, are captured before the launch on the calling
     * thread. Only the engine computation moves to Dispatchers.Default.
     */
    private fun completeRetreat() {
        val cultivator = cultivator.value ?: return
        val bonuses = (currentBonuses.value ?: CultivationBonuses()).copy(
            cultivationExpBonus = (currentBonuses.value?.cultivationExpBonus ?: 0.0) + getCaveCultivationBonus()
        )
        viewModelScope.launch {
            try {
                val result = kotlinx.coroutines.withContext(Dispatchers.Default) {
                    cultivationEngine.completeRetreat(cultivator, bonuses)
                }
                // Persistence and all LiveData updates happen back on viewModelScope's dispatcher
                // after withContext returns.
                persistCultivatorDataSync(result.cultivator)
                this@CultivationViewModel.cultivator.value = result.cultivator
                cultivationResult.value = result
                // Clearing the breakthrough result ensures the UI shows only the retreat outcome.
                breakthroughResult.value = null
                isInRetreat.value = false
                retreatRemainingMillis.value = 0L
                // 累加每日总次数
                progress.incrementDaily("cultivate_sessions")
                progress.incrementWeekly("cultivate_sessions")
                // 任务进度
                QuestViewModel.reportProgress(getApplication(), "cultivation", 1)
                if (result.summary.lifespanDepleted) {
                    error.value = "寿元耗尽！需转世重修"
                }
            } catch (e: Exception) {
                error.value = e.message ?: "闭关结算失败"
            }
        }
    }

    /**
     * 取消闭关。
     */
    fun cancelRetreat() {
        // The timer is cancelled first so it cannot settle the retreat while the cancellation is
        // being applied.
        val cultivator = cultivator.value ?: return
        timerJob?.cancel()
        // No session is counted for a cancelled retreat.
        val updated = cultivationEngine.cancelRetreat(cultivator)
        persistCultivatorDataSync(updated)
        this.cultivator.value = updated
        isInRetreat.value = false
        retreatRemainingMillis.value = 0L
    }

    /** 是否需要显示天劫弹窗。 */
    private val _triggerTribulation = MutableLiveData<com.bravalin.insaitjoyball.zhutian.data.model.RealmType?>()
    /**
     * Read-only view for the UI; a non-null value means the tribulation dialog should open for
     * that realm.
     */
    val triggerTribulation: LiveData<com.bravalin.insaitjoyball.zhutian.data.model.RealmType?> = _triggerTribulation

    /** 是否跳过天劫检查（渡劫成功后设置） */
    private var skipTribulationCheck = false

    /**
     * 尝试突破。
     * 突破计算在后台线程执行。
     * 检测大境界突破需求（Realm 变更）并消耗灵石与丹药。
     *
     * 大阶段间突破流程（跨 Realm）：
     * 1. 非大阶段间突破：直接执行
     * 2. 大阶段间（跨 Realm）：检查灵石 + 检查丹药 → 通过后执行
     */
    fun attemptBreakthrough() {
        // Runs in two passes for realms that require a tribulation. The first pass charges stones
        // and the pill, then raises triggerTribulation and returns. completeTribulation(true) then
        // calls back with skipTribulationCheck set, so the second pass skips both the charge and
        // the check and performs the breakthrough.
        val cultivator = cultivator.value ?: return
        // 验证闭关状态
        if (cultivationEngine.isInRetreat(cultivator)) {
            error.value = "闭关中无法突破，请等待闭关结束或取消闭关"
            return
        }
        // The engine's own gate is checked synchronously; a non-null reason is shown and nothing
        // is charged.
        val blockReason = cultivationEngine.getBreakthroughBlockReason(cultivator)
        if (blockReason != null) {
            error.value = blockReason
            return
        }
        // 提前确定是否为大阶段间突破
        val nextStageInfo = CultivationConstants.getNextStage(cultivator.realm, cultivator.realmStage)
        val targetRealm = nextStageInfo?.first
        // True only when the next stage lies in a different realm, for example when advancing from
        // the last stage of one realm into the first stage of the next.
        val isBigRealmTransition = targetRealm != null && targetRealm != cultivator.realm

        // 丹药需求（仅大阶段间突破才需要）
        val requiredPillName = if (isBigRealmTransition) {
            val requirement = CultivationConstants.getBreakthroughRequirement(cultivator.realm)
            requirement.requiredPillName
        } else null

        // Clears any previous error so that only this attempt's outcome is shown.
        isCultivating.value = true
        error.value = null
        viewModelScope.launch {
            try {
                // Stones and inventory are checked against a fresh database read rather than the
                // LiveData copy.
                val entity = cultivatorRepository.getActiveCultivator()

                // 大阶段间突破（跨 Realm）— 灵石消耗 + 丹药检查；渡劫归来时已在渡劫前付过
                if (entity != null && isBigRealmTransition && !skipTribulationCheck) {
                    // 灵石消耗
                    val stoneCost = OfflineBalance.breakthroughCost(cultivator.realm)
                    val currentStones = entity.spiritStones
                    if (currentStones < stoneCost) {
                        error.value = "突破至${targetRealm?.label}需要${stoneCost}灵石，当前灵石不足"
                        isCultivating.value = false
                        return@launch
                    }
                    // 丹药检查
                    if (requiredPillName != null) {
                        // The presence check comes before consumption, so a missing pill gives its
                        // own message and nothing is deducted.
                        val pill = inventoryRepository.hasItemByName(entity.id, requiredPillName)
                        if (!pill) {
                            error.value = "突破至${targetRealm?.label}需要${requiredPillName}，请通过讨伐对应阶段妖王获取"
                            isCultivating.value = false
                            return@launch
                        }
                        // The pill is consumed before the stones are saved; a failed consumption
                        // stops the attempt before any stones are deducted.
                        val consumed = inventoryRepository.consumeItemByName(entity.id, requiredPillName, 1)
                        if (!consumed) {
                            error.value = "${requiredPillName}消耗失败"
                            isCultivating.value = false
                            return@launch
                        }
                    }

                    // 扣除灵石
                    cultivatorRepository.saveCultivator(entity.copy(spiritStones = entity.spiritStones - stoneCost))
                    // The LiveData is given the same deducted amount so that the breakthrough
                    // below starts from the charged state.
                    this@CultivationViewModel.cultivator.value = cultivator.copy(spiritStones = entity.spiritStones - stoneCost)
                }

                // 天劫检查：大境界突破（跨 Realm）且未渡劫时，触发天劫弹窗
                if (!skipTribulationCheck &&
                    targetRealm != null && targetRealm != cultivator.realm &&
                    TribulationEngine.requiresTribulation(targetRealm)
                ) {
                    // Publishing the realm opens the dialog; this pass ends with isCultivating
                    // cleared and nothing persisted beyond the charges above.
                    _triggerTribulation.value = targetRealm
                    isCultivating.value = false
                    return@launch
                }
                // 重置标志，允许下次突破检查天劫
                skipTribulationCheck = false

                // The extra bonus is applied only here, so calculateBreakthroughChance, which uses
                // currentBonuses alone, reports a lower figure than the one this attempt uses when
                // breakthrough buffs or beasts are active.
                val baseBonuses = currentBonuses.value ?: CultivationBonuses()
                val extraBonus = getBreakthroughBuffBonus(cultivator)
                // For example, a base breakthrough bonus of 0.1 plus one buff named with 突破 (0.15)
                // gives 0.25.
                val bonuses = baseBonuses.copy(breakthroughBonus = baseBonuses.breakthroughBonus + extraBonus)
                // Reads the LiveData again because the charge step may have replaced it with the
                // stone-deducted copy.
                val current = this@CultivationViewModel.cultivator.value ?: cultivator
                val result = kotlinx.coroutines.withContext(Dispatchers.Default) {
                    cultivationEngine.attemptBreakthrough(current, bonuses)
                }
                // Even with an error message, the result's cultivator is still persisted and
                // published below.
                if (result.summary.errorMessage != null) {
                    error.value = result.summary.errorMessage
                } else {
                    // 写入世界消息
                    val realmName = result.cultivator.realm.label
                    val stageName = result.cultivator.realmStage.label
                    // The gossip line is written whenever the engine reports no error, including
                    // an attempt whose summary.success is false. It uses the realm and stage after
                    // the attempt.
                    writeGossip("突破", "${result.cultivator.name}突破至${realmName}${stageName}，天地灵气涌动！")
                    // 上报任务进度
                    if (result.summary.success) {
                        QuestViewModel.reportProgress(getApplication(), "breakthrough", 1)
                    }
                }
                // Persisting before publishing keeps the database in step with what the UI shows.
                persistCultivatorDataSync(result.cultivator)
                this@CultivationViewModel.cultivator.value = result.cultivator
                breakthroughResult.value = result
                // Clearing the retreat result leaves only the breakthrough outcome on screen.
                cultivationResult.value = null
            } catch (e: Exception) {
                error.value = e.message ?: "突破失败"
            } finally {
                // Runs on every path out of the try, including the early returns inside it.
                isCultivating.value = false
            }
        }
    }

    /** 计算突破成功率（不执行突破）。 */
    fun calculateBreakthroughChance(): Double {
        // Without a loaded cultivator the chance is reported as 0.
        val cultivator = cultivator.value ?: return 0.0
        val bonuses = currentBonuses.value ?: CultivationBonuses()
        return cultivationEngine.calculateBreakthroughChance(cultivator, bonuses)
    }


    /** 渡劫完成后调用：成功则跳过天劫检查执行突破 */
    fun completeTribulation(success: Boolean) {
        // The trigger is cleared first so an observer does not reopen the dialog. On failure
        // nothing else changes here.
        _triggerTribulation.value = null
        if (success) {
            // 渡劫成功：跳过天劫检查，直接执行突破
            skipTribulationCheck = true
            // Re-enters with the skip flag set; the second pass clears the flag once it is past
            // the tribulation check.
            attemptBreakthrough()
        }
    }

    /** 清除天劫触发状态 */
    fun clearTribulationTrigger() {
        _triggerTribulation.value = null
    }

    // ---- 便捷方法 ----

    /** 当前是否可以突破。 */
    fun canAttemptBreakthrough(): Boolean {
        // Returns false when no cultivator is loaded.
        val cultivator = cultivator.value ?: return false
        return cultivationEngine.canAttemptBreakthrough(cultivator)
    }

    /** 突破阻止原因（不能突破时调用）。 */
    fun getBreakthroughBlockReason(): String? {
        // A missing cultivator is reported as a block reason rather than null, so callers always
        // get a message in that case.
        val cultivator = cultivator.value ?: return "无角色"
        return cultivationEngine.getBreakthroughBlockReason(cultivator)
    }

    /** 获取突破类型描述。 */
    fun getBreakthroughTypeLabel(): String {
        val cultivator = cultivator.value ?: return ""
        return cultivationEngine.getBreakthroughTypeLabel(cultivator)
    }

    /** 获取突破建议。 */
    fun getBreakthroughAdvice(): String {
        val cultivator = cultivator.value ?: return ""
        return cultivationEngine.getBreakthroughAdvice(cultivator)
    }

    /** 获取当前剩余寿命（游戏年）。 */
    fun getRemainingLifespan(): Int {
        val cultivator = cultivator.value ?: return 0
        // Never negative: age 120 with lifespan 100 gives 0.
        return (cultivator.lifespan - cultivator.age).coerceAtLeast(0)
    }

    /** 获取当前可闭关年限对应的实时分钟数（Demo：1游戏年=1真实分钟）。 */
    fun getRetreatRealTimeMinutes(years: Int): Long {
        // Multiplying and dividing by the same factor leaves the year count unchanged, so 5 years
        // gives 5, matching one game year per real minute.
        return years.toLong() * 60000L / 60000L
    }

    /**
     * 闭关预览：计算指定年限闭关的预期收益文字。
     * 基于当前角色数据和固定随机值，预览修为增长。
     */
    fun getRetreatPreviewText(years: Int): String {
        // Builds a text preview without changing any state; the engine is called with a fixed
        // random value so that the same inputs give the same estimate.
        val cultivator = cultivator.value ?: return ""
        // Requests are clamped to 1 to 200 years, so 0 becomes 1 and 500 becomes 200.
        val safeYears = years.coerceIn(1, 200)
        val remainingLifespan = cultivator.lifespan - cultivator.age
        if (remainingLifespan <= 0) return "寿元已尽，无法闭关。"
        // With 30 years of life left, a 50-year request is previewed as 30 years, and a note about
        // this is appended at the end.
        val effectiveYears = safeYears.coerceAtMost(remainingLifespan)
        val bonuses = currentBonuses.value ?: CultivationBonuses()
        // The cave bonus is added the same way as at settlement, so the preview tracks the real
        // gain. Breakthrough buffs play no part here.
        val caveBonus = getCaveCultivationBonus()
        val adjustedBonuses = bonuses.copy(
            cultivationExpBonus = bonuses.cultivationExpBonus + caveBonus,
        )

        // 使用固定随机值 0.5 预览
        val result = cultivationEngine.performCultivation(
            cultivator = cultivator,
            years = effectiveYears,
            bonuses = adjustedBonuses,
            rng = { 0.5 },
        )
        // 计算当前修为比例
        val oldExpPercent = if (cultivator.cultivationProgress.expCap > 0)
            // The current progress is shown as a percentage of the cap, for example 250 of 1000
            // gives 25; a zero cap shows 0.
            cultivator.cultivationProgress.cultivationExp * 100.0 / cultivator.cultivationProgress.expCap
        else 0.0
        // The engine's summary supplies the post-cultivation percentage directly.
        val newExpPercent = result.summary.progress

        val expEnd = result.summary.expAfter
        val expCap = cultivator.cultivationProgress.expCap
        // The suffix is added once the estimated exp reaches the current cap.
        val capReached = if (expEnd >= expCap) "，修为将接近当前上限" else ""
        val sb = StringBuilder()
        sb.append("预计修为约+${result.summary.expGained}")
        if (result.summary.insightGained > 0) sb.append("，感悟约+${result.summary.insightGained}")
        // toInt truncates both percentages, so 37.9 shows as 37.
        sb.append("，进度约${oldExpPercent.toInt()}% → ${newExpPercent.toInt()}%$capReached")
        if (effectiveYears < safeYears) sb.append("（寿元不足，按${effectiveYears}年估算）")
        return sb.toString()
    }

    /**
     * If no row with this id exists, nothing is saved and no error is raised.
     */
    private suspend fun persistCultivatorData(data: CultivatorData) {
        val existing = cultivatorRepository.getCultivator(data.id) ?: return
        // Merges the engine data into the stored entity so that fields the engine does not carry
        // keep their stored values.
        val entity = existing.fromCultivatorData(data)
        cultivatorRepository.saveCultivator(entity)
    }

    /** 同步持久化角色数据（在 IO 线程阻塞执行） */
    private fun persistCultivatorDataSync(data: CultivatorData) {
        // Blocks the calling thread, usually the main thread, until the write finishes on IO, so
        // the database holds the new state before any LiveData update that follows.
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            persistCultivatorData(data)
        }
    }

    /** 获取当前活跃buff中突破加成的总值 */
    private fun getBreakthroughBuffBonus(cultivator: CultivatorData): Double {
        // Adds two extra breakthrough sources, each in its own try, so a failure in one leaves the
        // other's contribution intact.
        var bonus = 0.0
        // 1. 名称含“突破”的活跃buff
        try {
            // The buffs are read as untyped maps; a parse failure or a JSON null contributes
            // nothing.
            val buffsRaw = JsonHelper.gson.fromJson<List<Map<String, Any?>>>(
                cultivator.activeBuffsJson,
                object : TypeToken<List<Map<String, Any?>>>() {}.type,
            ) ?: emptyList()
            buffsRaw.forEach { map ->
                val name = map["name"]?.toString() ?: return@forEach
                // Each active buff whose name contains 突破 adds 0.15, so two such buffs give 0.30.
                // Entries without a name are skipped.
                if (name.contains("突破")) bonus += 0.15
            }
        } catch (_: Exception) { }

        // 2. 灵兽被动突破加成
        try {
            val beastPrefs = getApplication<Application>().getSharedPreferences("spirit_beast", android.content.Context.MODE_PRIVATE)
            val ownedJson = beastPrefs.getString("captured_beasts", null)
            val capturedBeasts = ownedJson?.let {
                try { JsonHelper.gson.fromJson<List<com.bravalin.insaitjoyball.zhutian.engine.beast.CapturedBeast>>(it, object : TypeToken<List<com.bravalin.insaitjoyball.zhutian.engine.beast.CapturedBeast>>() {}.type) ?: emptyList() }
                catch (_: Exception) { emptyList() }
            } ?: emptyList()
            if (capturedBeasts.isNotEmpty()) {
                val extJson = beastPrefs.getString("extended_data", null)
                val extData = extJson?.let {
                    // The extended data is parsed without an inner try, so malformed data is
                    // caught by the outer block and the whole beast contribution is dropped,
                    // unlike in getCaveCultivationBonus.
                    JsonHelper.gson.fromJson<Map<String, com.bravalin.insaitjoyball.zhutian.engine.beast.BeastExtData>>(it, object : TypeToken<Map<String, com.bravalin.insaitjoyball.zhutian.engine.beast.BeastExtData>>() {}.type) ?: emptyMap()
                } ?: emptyMap()
                val beastBonus = com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.calculatePassiveBonus(capturedBeasts, extData)
                // Only the breakthrough part of the beast bonus is used here; the cultivation part
                // is added in getCaveCultivationBonus.
                bonus += beastBonus.breakthroughBonus
            }
        } catch (_: Exception) { }

        return bonus
    }

    /** 数据库实体 → 引擎用的 CultivatorData */
    private fun Cultivator.toCultivatorData(): CultivatorData {
        // Only the five base attributes reach the engine; the combat attributes stay on the entity
        // and are restored in fromCultivatorData.
        val attributesData = AttributesData(
            attributes.vitality,
            attributes.spirit,
            attributes.wisdom,
            attributes.speed,
            attributes.willpower,
        )
        // The arguments are positional, so their order must follow the CultivationProgressData
        // constructor; an epiphany expiry of 0 becomes null.
        val progressData = CultivationProgressData(
            cultivationProgress.cultivationExp,
            cultivationProgress.expCap,
            cultivationProgress.comprehensionInsight,
            cultivationProgress.breakthroughFailures,
            cultivationProgress.bottleneckState,
            cultivationProgress.innerDemon,
            cultivationProgress.deviationRisk,
            // 未设置顿悟加成时为 null
            cultivationProgress.epiphanyBuffExpiresAt.takeIf { it > 0L },
            cultivationProgress.retreatStartTime,
            cultivationProgress.retreatEndtime,
            cultivationProgress.retreatGameYears,
        )
        // Also positional; the ids, name and buff JSON come straight from the entity.
        return CultivatorData(
            id,
            name,
            realm,
            realmStage,
            age,
            lifespan,
            attributesData,
            progressData,
            spiritStones,
            closedDoorYearsTotal,
            activeBuffsJson,
        )
    }

    /** 将引擎数据写回数据库实体，未涉及的字段沿用原实体 */
    private fun Cultivator.fromCultivatorData(data: CultivatorData): Cultivator {
        // 战斗属性沿用原实体
        val mergedAttributes = Attributes(
            data.attributes.vitality,
            data.attributes.spirit,
            data.attributes.wisdom,
            data.attributes.speed,
            data.attributes.willpower,
            attributes.critRate,
            attributes.critDamage,
            attributes.damageReduction,
            attributes.flatDamageReduction,
            attributes.hitRate,
            attributes.dodgeRate,
        )
        // A null epiphany expiry is stored as 0, the reverse of the conversion in
        // toCultivatorData.
        val mergedProgress = CultivationProgress(
            data.cultivationProgress.cultivationExp,
            data.cultivationProgress.expCap,
            data.cultivationProgress.comprehensionInsight,
            data.cultivationProgress.breakthroughFailures,
            data.cultivationProgress.bottleneckState,
            data.cultivationProgress.innerDemon,
            data.cultivationProgress.deviationRisk,
            data.cultivationProgress.epiphanyBuffExpiresAt ?: 0L,
            data.cultivationProgress.retreatStartTime,
            data.cultivationProgress.retreatEndtime,
            data.cultivationProgress.retreatGameYears,
        )
        // Only the listed fields are taken from the engine data; id, name and activeBuffsJson stay
        // as stored on the entity, and updatedAt is set to the current time.
        return copy(
            realm = data.realm,
            realmStage = data.realmStage,
            age = data.age,
            lifespan = data.lifespan,
            closedDoorYearsTotal = data.closedDoorYearsTotal,
            attributes = mergedAttributes,
            spiritStones = data.spiritStones,
            cultivationProgress = mergedProgress,
            updatedAt = System.currentTimeMillis(),
        )
    }

    /** 获取今日已使用的广告减CD次数 */
    fun getRetreatAdUsedToday(): Int {
        // Uses a fixed locale for the date key, so on a new day the key is absent and the count
        // reads 0.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("retreat_ad_$today", 0)
    }

    /** 获取剩余可用广告减CD次数（上限3次/日） */
    fun getRetreatAdRemaining(): Int {
        val used = getRetreatAdUsedToday()
        // Three minus what was used, floored at 0: 1 used leaves 2, 5 used leaves 0.
        return (3 - used).coerceAtLeast(0)
    }

    /** 看广告减少30分钟闭关CD，返回是否成功 */
    fun reduceRetreatCDByAd(): Boolean {
        // Returns false without changing anything unless a retreat is running, fewer than 3 ads
        // were used today and time remains.
        val cultivator = cultivator.value ?: return false
        if (!cultivationEngine.isInRetreat(cultivator)) return false
        val used = getRetreatAdUsedToday()
        if (used >= 3) return false // 每日最多3次
        val remaining = retreatRemainingMillis.value ?: 0L
        if (remaining <= 0) return false
        // 30 minutes is 1,800,000 ms, taken off the stored end time.
        val reduceMillis = 30L * 60 * 1000 // 30分钟

        // 缩短 retreatEndtime
        val updated = cultivator.copy(
            cultivationProgress = cultivator.cultivationProgress.copy(
                retreatEndtime = cultivator.cultivationProgress.retreatEndtime - reduceMillis,
            ),
        )
        // The shortened end time is saved so that a reload computes the same remaining time.
        persistCultivatorDataSync(updated)
        this.cultivator.value = updated
        // Recomputed by the engine from the new end time instead of subtracting from the displayed
        // value.
        val newRemaining = cultivationEngine.getRetreatRemainingMillis(updated)
        retreatRemainingMillis.value = newRemaining

        // 累加广告次数
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // The count is incremented only after the reduction has been applied.
        adPrefs.edit().putInt("retreat_ad_$today", used + 1).apply()

        // With 20 minutes left, the reduction drives the remaining time below zero, so the timer
        // is cancelled and the retreat is settled at once rather than on the next tick.
        if (newRemaining <= 0) {
            // 减到0，自动结算
            timerJob?.cancel()
            completeRetreat()
        }
        return true
    }

    override fun onCleared() {
        super.onCleared()
        // The countdown job is cancelled explicitly when the view model is cleared.
        timerJob?.cancel()
    }

    /**
     * Lower numbers mean a rarer grade, so minByOrNull in loadActiveCultivator picks the rarest
     * root: with TRUE and PSEUDO roots it picks TRUE. A null grade ranks last.
     */
    private fun gradeOrderForDisplay(grade: com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade?) = when (grade) {
        com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade.HEAVEN -> 0
        com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade.TRUE -> 1
        com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade.MUTANT -> 2
        com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade.PSEUDO -> 3
        null -> 4
    }
}
