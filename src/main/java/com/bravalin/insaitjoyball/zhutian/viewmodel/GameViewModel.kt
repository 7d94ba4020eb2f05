/*
 * Holds the session state for one active cultivator and exposes it to screens as LiveData.
 * Loading, creating, saving and slot actions go through CultivatorRepository, and starter or
 * retained items go through InventoryRepository and ItemRepository. Each path that changes the
 * cultivator then rebuilds the stage plan with buildStagePlan. The "offline_progress" preferences
 * keep two timestamps: last_online_time drives HP/MP recovery at load, and last_active_at drives
 * the pending offline yield that collectYield applies and the ad methods can double or add to. Two
 * loops started in init autosave and regenerate HP/MP while the view model lives.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.config.OfflineBalance
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.preset.RandomEventSystem
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.screen.ExtraItem
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)
    private val itemRepository = ItemRepository(database.itemDefinitionDao(), database.playerSkillDao(), database.playerTechniqueDao(), database.playerInventoryDao())
    /**
     * Shared store for both offline timestamps, the bonus floats read by calculatePendingYield,
     * and the sect level and artifact flags; createCharacter copies a positive reincarnation exp
     * bonus into it.
     */
    private val prefs = application.getSharedPreferences("offline_progress", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val unlockRules = UnlockRules(application)
    /**
     * Counts ad views under one key per day, "offline_ad_<todayKey>", so each day starts from
     * zero.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    /**
     * Mirrors the active id, realm name and spirit stones; loadGame, createCharacter and
     * loadFromSlot write it, while the other save paths here leave it as it was.
     */
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)

    /**
     * Both loops run in viewModelScope, so they stop when the view model is cleared. They do
     * nothing while no cultivator is published.
     */
    init {
        // 自动保存：每5分钟保存一次修仙者数据
        viewModelScope.launch {
            while (true) {
                delay(5 * 60 * 1000L) // 5分钟
                val current = cultivator.value ?: continue
                // Saves the stored repository copy, which may hold changes not yet in memory, and
                // falls back to the in-memory value when the lookup returns null.
                cultivatorRepository.autoSave(
                    cultivatorRepository.getCultivator(current.id) ?: current
                )
            }
        }
        // 自动恢复生命值：每分钟恢复10%最大生命值和5%最大法力值
        viewModelScope.launch {
            while (true) {
                delay(60 * 1000L) // 1分钟
                val current = cultivator.value ?: continue
                // Worked example: maxHp 120 gives 12 HP per minute; maxMp 96 gives 4 MP, since 4.8
                // is truncated by toInt.
                val hpRecoverPerMin = (current.maxHp * 0.10).toInt()
                val mpRecoverPerMin = (current.maxMp * 0.05).toInt()
                if (current.hp < current.maxHp || current.mp < current.maxMp) {
                    val newHp = (current.hp + hpRecoverPerMin).coerceAtMost(current.maxHp)
                    val newMp = (current.mp + mpRecoverPerMin).coerceAtMost(current.maxMp)
                    // Writes the database first, then publishes the new HP and MP onto the latest
                    // in-memory value for the same cultivator.
                    cultivatorRepository.updateHpMp(current.id, newHp, newMp)
                    val latest = cultivator.value
                    if (latest != null && latest.id == current.id) {
                        // copy on the latest value keeps any other fields that changed while the
                        // database write ran.
                        cultivator.value = latest.copy(hp = newHp, mp = newMp)
                    }
                }
            }
        }
    }

    private val _cultivator = MutableLiveData<Cultivator?>()
    /**
     * Exposes the same MutableLiveData object as _cultivator, so writes through either name reach
     * the same observers; the init loop writes through this name.
     */
    val cultivator: MutableLiveData<Cultivator?> = _cultivator

    private val _isLoading = MutableLiveData(false)
    val isLoading: MutableLiveData<Boolean> = _isLoading

    private val _characterCreated = MutableLiveData(false)
    val characterCreated: MutableLiveData<Boolean> = _characterCreated

    private val _yieldResult = MutableLiveData<YieldResult?>()
    /**
     * Holds the most recently collected yield, for display after collectYield.
     */
    val yieldResult: MutableLiveData<YieldResult?> = _yieldResult

    private val _pendingYield = MutableLiveData<YieldResult?>()
    /**
     * Holds the computed but unclaimed offline yield; it is null when the player was away under 15
     * minutes, after collection, or for a new character.
     */
    val pendingYield: MutableLiveData<YieldResult?> = _pendingYield

    private val _stagePlan = MutableLiveData<StagePlan?>()
    /**
     * Rebuilt after every change to the cultivator made here; it is null when there is no
     * cultivator.
     */
    val stagePlan: MutableLiveData<StagePlan?> = _stagePlan
    private val _saveSlots = MutableLiveData<List<Cultivator>>(emptyList())
    val saveSlots: MutableLiveData<List<Cultivator>> = _saveSlots
    private val _saveMessage = MutableLiveData<String?>(null)
    /**
     * One-shot status text from saveToSlot; clearSaveMessage resets it to null.
     */
    val saveMessage: MutableLiveData<String?> = _saveMessage

    /**
     * Order matters: recovery writes the healed HP/MP to the database before the re-read, so the
     * published cultivator includes them. calculatePendingYield reads _cultivator, so the
     * cultivator must be set first. With no active cultivator, the stage plan becomes null and the
     * pending yield is left untouched.
     */
    fun loadGame() {
        _isLoading.value = true
        viewModelScope.launch {
            val initial = cultivatorRepository.getActiveCultivator()
            if (initial != null) {
                recoverHpOverTime(initial)
            }
            val loaded = initial?.let { cultivatorRepository.getCultivator(it.id) ?: it }
            _cultivator.value = loaded

            if (loaded != null) {
                cultivatorPrefs.edit()
                    .putString("active_cultivator_id", loaded.id)
                    .putString("realm", loaded.realm.name)
                    .putLong("spirit_stones", loaded.spiritStones)
                    .apply()
            }
            _stagePlan.value = buildStagePlan(loaded)
            calculatePendingYield()
            _isLoading.value = false
        }
    }

    @Deprecated("旧系统已废弃，不再需要同步")
    private suspend fun repairInventorySync(cultivatorId: String) {
    }

    /**
     * 时间回血：打开游戏时按离线时间恢复生命值
     * 恢复速度：每分钟恢复10%最大生命值和5%最大法力值，上限为最大值；离线时间最多按1440分钟计算
     */
    private suspend fun recoverHpOverTime(c: Cultivator) {
        // Defaulting to now means a first run sees zero minutes and only stores the timestamp. A
        // clock set backwards also gives a non-positive count and takes the same path.
        val lastOnline = prefs.getLong("last_online_time", System.currentTimeMillis())
        val now = System.currentTimeMillis()
        val offlineMinutes = ((now - lastOnline) / 60000).toInt().coerceAtMost(1440)
        if (offlineMinutes <= 0) {
            prefs.edit().putLong("last_online_time", now).apply()
            return
        }

        // 每分钟恢复10%最大生命值和5%最大法力值，最多恢复到满
        val hpRecoverPerMin = (c.maxHp * 0.10).toInt()
        val mpRecoverPerMin = (c.maxMp * 0.05).toInt()
        var newHp = c.hp
        var newMp = c.mp
        if (c.hp < c.maxHp) {
            // Worked example: 90 minutes offline, maxHp 120 and hp 30 give 12 per minute, 1080 in
            // total, capped at the missing 90, so hp becomes 120.
            val totalHpRecover = (offlineMinutes * hpRecoverPerMin).coerceAtMost(c.maxHp - c.hp)
            newHp = (c.hp + totalHpRecover).coerceAtMost(c.maxHp)
        }
        if (c.mp < c.maxMp) {
            val totalMpRecover = (offlineMinutes * mpRecoverPerMin).coerceAtMost(c.maxMp - c.mp)
            newMp = (c.mp + totalMpRecover).coerceAtMost(c.maxMp)
        }

        // Skips the database write when neither value changed, for example when both were already
        // full.
        if (newHp != c.hp || newMp != c.mp) {
            cultivatorRepository.updateHpMp(c.id, newHp, newMp)
        }

        // The timestamp is stored after recovery, so the next load counts only the time since this
        // one.
        prefs.edit().putLong("last_online_time", now).apply()
    }

    fun createCharacter(
        name: String,
        gender: GenderType,
        spiritualRoots: List<SpiritualRoot>,
        fates: List<PreHeavenFate>,
        origin: String = "",
        personality: String = "",
        originExtraStones: Int = 0,
        originExtraItems: List<ExtraItem> = emptyList()
    ) {
        // A blank name returns before any loading flag changes, so observers see nothing happen.
        if (name.isBlank()) return
        _isLoading.value = true
        // Reset to false first, so observers see a fresh change to true when creation finishes.
        _characterCreated.value = false
        viewModelScope.launch {
            // 计算初始属性
            val attrs = Attributes(
                vitality = 12,
                spirit = 12,
                wisdom = 10,
                speed = 10,
                willpower = 10,
                critRate = 0.03,
                critDamage = 1.5,
                damageReduction = 0.02,
                hitRate = 0.95,
                dodgeRate = 0.03
            )

            val startingStones = 1200L + originExtraStones
            // 读取转世奖励
            val reincarnateBonusPrefs = getApplication<Application>()
                .getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE)
            val reincarnateStones = reincarnateBonusPrefs.getInt("reincarnate_bonus_stones", 0).toLong()
            val reincarnateExpBonus = reincarnateBonusPrefs.getFloat("reincarnate_cultivation_bonus", 0f)

            // Skills, techniques, roots and fates are stored on the cultivator as Gson JSON
            // strings, not as separate rows.
            val starterSkills = listOf(
                Skill(
                    name = "灵气。",
                    element = ElementType.FIRE,
                    grade = SkillGrade.YELLOW_LOW,
                    manaCost = 8,
                    cooldown = 2,
                    description = "凝聚灵气斩出，对敌造成伤害。",
                    effects = listOf(
                        EffectConfig(
                            type = EffectType.DAMAGE,
                            params = mapOf("multiplier" to 2.0)
                        )
                    )
                ),
                Skill(
                    name = "玄气。",
                    element = ElementType.WATER,
                    grade = SkillGrade.YELLOW_LOW,
                    manaCost = 15,
                    cooldown = 3,
                    description = "玄气凝聚一击，伤害更高。",
                    effects = listOf(
                        EffectConfig(
                            type = EffectType.DAMAGE,
                            params = mapOf("multiplier" to 3.0)
                        )
                    )
                ),
                Skill(
                    name = "护体真元",
                    element = ElementType.EARTH,
                    grade = SkillGrade.YELLOW_LOW,
                    manaCost = 6,
                    cooldown = 4,
                    targetSelf = true,
                    description = "凝聚真元护体，减少受到的伤害。",
                    effects = listOf(
                        EffectConfig(
                            type = EffectType.ADD_BUFF,
                            params = mapOf("buffType" to "shield", "duration" to 2)
                        )
                    )
                )
            )

            val starterTechniques = listOf(
                Technique(
                    name = "吐纳。",
                    description = "基础吐纳之法，修炼速度微增。",
                    grade = SkillGrade.YELLOW_LOW,
                    element = ElementType.WOOD,
                    requiredRealm = RealmType.LIAN_QI,
                    effects = listOf(
                        EffectConfig(
                            type = EffectType.RETREAT_CULTIVATION_BONUS,
                            params = mapOf("rate" to 0.1)
                        )
                    )
                )
            )

            // Fixed starting stats: 120 HP, 96 MP, and an exp cap of 1000 at zero exp.
            val newCultivator = Cultivator(
                name = name.trim(),
                gender = gender,
                origin = origin,
                personality = personality,
                status = "active",
                maxHp = 120,
                hp = 120,
                maxMp = 96,
                mp = 96,
                attributes = attrs,
                spiritStones = startingStones + reincarnateStones,
                cultivationProgress = CultivationProgress(
                    cultivationExp = 0L,
                    expCap = 1000L,
                    comprehensionInsight = 20
                ),
                spiritualRootsJson = JsonHelper.gson.toJson(spiritualRoots),
                preHeavenFatesJson = JsonHelper.gson.toJson(fates),
                skillsJson = JsonHelper.gson.toJson(starterSkills),
                techniquesJson = JsonHelper.gson.toJson(starterTechniques)
            )

            // The returned cultivator is used from here on, because its id keys the item grants
            // that follow.
            val cultivator = cultivatorRepository.createNewCultivator(name.trim(), newCultivator)

            // 赠送初始道具
            grantStarterKit(cultivator.id, originExtraItems)
            // 转世保留的物品：ReincarnateViewModel 自第二世起记下其名称，按名称从物品定义中找回
            JsonHelper.gson.fromJson(reincarnateBonusPrefs.getString("retained_items", null), Array<String>::class.java).orEmpty().forEach { itemName ->
                listOf(ItemCategory.EQUIPMENT, ItemCategory.CONSUMABLE, ItemCategory.MATERIAL)
                    .firstNotNullOfOrNull { itemRepository.getItemByNameAndCategory(itemName, it) }
                    ?.let { itemRepository.addItemToInventory(cultivator.id, it.id) }
            }

            // Only a positive bonus is copied, so zero or a missing value leaves any earlier
            // stored bonus in place.
            if (reincarnateExpBonus > 0f) {
                prefs.edit().putFloat("reincarnate_cultivation_bonus", reincarnateExpBonus).apply()
            }

            _cultivator.value = cultivator
            cultivatorPrefs.edit()
                .putString("active_cultivator_id", cultivator.id)
                .putString("realm", cultivator.realm.name)
                .putLong("spirit_stones", cultivator.spiritStones)
                .apply()
            // Resetting the active time and clearing the pending yield keep an older
            // last_active_at from granting offline yield to the new character.
            markActiveNow()
            _pendingYield.value = null
            _stagePlan.value = buildStagePlan(cultivator)
            _isLoading.value = false
            _characterCreated.value = true
        }
    }

    /**
     * Falls back to the repository's active cultivator when nothing is in memory, and publishes
     * it; it then calls both saveCultivator and autoSave with the same object.
     */
    fun saveGame() {
        viewModelScope.launch {
            val current = _cultivator.value ?: cultivatorRepository.getActiveCultivator() ?: return@launch
            _cultivator.value = current
            cultivatorRepository.saveCultivator(current)
            cultivatorRepository.autoSave(current)
        }
    }

    fun loadSaveSlots() {
        viewModelScope.launch {
            // Refreshes the slot list from the repository; no other state changes.
            _saveSlots.value = cultivatorRepository.getSaveSlots()
        }
    }

    /**
     * A missing slot leaves all state unchanged. Unlike loadGame, this path applies no offline HP
     * recovery.
     */
    fun loadFromSlot(slotId: String) {
        viewModelScope.launch {
            val loaded = cultivatorRepository.loadSlot(slotId)
            if (loaded != null) {
                _cultivator.value = loaded
                cultivatorPrefs.edit()
                    .putString("active_cultivator_id", loaded.id)
                    .putString("realm", loaded.realm.name)
                    .putLong("spirit_stones", loaded.spiritStones)
                    .apply()
                _stagePlan.value = buildStagePlan(loaded)
                calculatePendingYield()
            }
        }
    }

    /**
     * The slot gets the database copy of the cultivator when one exists, so it includes changes
     * written by the background loops.
     */
    fun saveToSlot(slotId: String) {
        viewModelScope.launch {
            val current = _cultivator.value
                ?: cultivatorRepository.getActiveCultivator()
            if (current == null) {
                _saveMessage.value = "没有当前角色，无法手动存档。"
                return@launch
            }
            _cultivator.value = current
            val latest = cultivatorRepository.getCultivator(current.id)
            cultivatorRepository.saveToSlot(latest ?: current, slotId)
            val slots = cultivatorRepository.getSaveSlots()
            _saveSlots.value = slots
            // Strips the prefix for display; for example, "slot_2" shows as "2".
            val displaySlot = slotId.removePrefix("slot_")
            // A slot entry whose origin equals slotId is taken as proof that the write landed;
            // without one, the message asks the player to retry.
            val verified = slots.firstOrNull { it.origin == slotId }
            _saveMessage.value = if (verified != null) {
                "手动存档 $displaySlot 保存成功：${verified.name}，${verified.realm.label}${verified.realmStage.label}。"
            } else {
                "手动存档 $displaySlot 可能未写入，请重试。"
            }
        }
    }

    fun clearSaveMessage() {
        // Called after the message is shown, so it does not appear again.
        _saveMessage.value = null
    }

    /**
     * Deletes the slot, then reloads the list so the screen drops it.
     */
    fun deleteSaveSlot(slotId: String) {
        viewModelScope.launch {
            cultivatorRepository.deleteSlot(slotId)
            _saveSlots.value = cultivatorRepository.getSaveSlots()
        }
    }

    /**
     * Captures the cultivator before launching, then folds the effects in order onto one copy. Exp
     * is capped at expCap; for example, 900 exp with a cap of 1000 plus 300 gives 1000. Stones and
     * comprehension have no cap, and other effect types are ignored.
     */
    fun applyRandomEventEffects(effects: List<RandomEventSystem.EventEffect>) {
        val current = _cultivator.value ?: return
        viewModelScope.launch {
            var updated = current
            effects.forEach { effect ->
                when (effect.type) {
                    RandomEventSystem.EffectType.CULTIVATION_EXP -> {
                        val cp = updated.cultivationProgress
                        updated = updated.copy(
                            cultivationProgress = cp.copy(
                                cultivationExp = minOf(
                                    cp.cultivationExp + effect.value,
                                    cp.expCap
                                )
                            )
                        )
                    }
                    RandomEventSystem.EffectType.SPIRIT_STONES -> {
                        updated = updated.copy(spiritStones = updated.spiritStones + effect.value)
                    }
                    RandomEventSystem.EffectType.COMPREHENSION -> {
                        val cp = updated.cultivationProgress
                        updated = updated.copy(
                            cultivationProgress = cp.copy(
                                comprehensionInsight = cp.comprehensionInsight + effect.value
                            )
                        )
                    }
                    else -> {}
                }
            }

            // The database is written before the new value is published, so observers never see an
            // unsaved state.
            cultivatorRepository.saveCultivator(updated)
            cultivator.value = updated
            stagePlan.value = buildStagePlan(updated)
        }
    }

    /**
     * Reruns the full load, including offline HP recovery and the pending yield calculation.
     */
    fun refreshCultivator() { loadGame() }

    /**
     * Returns when there is no cultivator or no pending yield. Exp is capped at
     * cultivationExpToNext. After the save, the yield moves from pending to yieldResult and the
     * active time resets, so the same offline period cannot be collected twice.
     */
    fun collectYield() {
        val c = _cultivator.value ?: return
        val pending = _pendingYield.value ?: return
        viewModelScope.launch {
            val updated = c.copy(
                spiritStones = c.spiritStones + pending.spiritStones.toLong(),
                cultivationProgress = c.cultivationProgress.copy(
                    cultivationExp = (c.cultivationExp + pending.cultivationExp.toLong()).coerceAtMost(c.cultivationExpToNext)
                )
            )
            cultivatorRepository.saveCultivator(updated)
            _cultivator.value = updated
            _yieldResult.value = pending
            _pendingYield.value = null
            markActiveNow()
            _stagePlan.value = buildStagePlan(updated)
        }
    }

    /**
     * A missing last_active_at counts as a first visit: it records now and grants nothing.
     */
    private fun calculatePendingYield() {
        val c = _cultivator.value ?: return
        val now = System.currentTimeMillis()
        val last = prefs.getLong(LAST_ACTIVE_AT, 0)
        if (last <= 0) { markActiveNow(); _pendingYield.value = null; return }

        val minutesOff = ((now - last) / 60000).coerceAtLeast(0)
        if (minutesOff < 15) { _pendingYield.value = null; return }

        // Whole hours are clamped to 1..24: 20 minutes gives 1, 150 gives 2, and 2000 gives 24.
        val hours = (minutesOff / 60).coerceAtLeast(1).coerceAtMost(24).toInt()
        val sectLevel = prefs.getInt("sect_building_level", 0)
        val hasArtifact = prefs.getBoolean("has_yield_artifact", false)
        val yields = OfflineBalance.offlineYieldBreakdown(c.realm, hours, sectLevel, hasArtifact)
        val baseStones = yields.sumOf { it.spiritStones }
        val baseExp = yields.sumOf { it.exp }

        // 应用先天命格加成
        val fateCultivation = prefs.getFloat("fate_cultivation_bonus", 0f)
        val fateStone = prefs.getFloat("fate_stone_bonus", 0f)
        // 称号收益加成
        val titleCultivation = prefs.getFloat("title_cultivation_bonus", 0f)
        // 转世收益加成
        val reincarnateCultivation = prefs.getFloat("reincarnate_cultivation_bonus", 0f)
        // 洞府加成
        val caveCultivation = prefs.getFloat("cave_cultivation_bonus", 0f)
        // 灵兽加成
        val beastCultivation = prefs.getFloat("beast_cultivation_bonus", 0f)

        // Bonuses add to one multiplier instead of compounding. Cave and beast bonuses affect only
        // exp, while the title and reincarnation bonuses affect both exp and stones. For example,
        // a fate bonus of 0.1 and a title bonus of 0.05 give an exp multiplier of 1.15.
        val totalCultivation = 1.0 + fateCultivation + titleCultivation + reincarnateCultivation + caveCultivation + beastCultivation
        val totalStone = 1.0 + fateStone + titleCultivation + reincarnateCultivation

        // toLong truncates the fraction; for example, 1000 base stones at 1.15 give 1150.
        val finalStones = (baseStones * totalStone).toLong().toInt()
        val finalExp = (baseExp * totalCultivation).toLong().toInt()

        _pendingYield.value = YieldResult(finalStones, finalExp, hours)
    }

    /**
     * Stores the time that calculatePendingYield measures from; it is called on first visit, on
     * creation and on collection.
     */
    internal fun markActiveNow() {
        prefs.edit().putLong(LAST_ACTIVE_AT, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val LAST_ACTIVE_AT = "last_active_at"
    }

    /**
     * 新角色开局礼包：凝气、青铜、灵露、晨露、引妖、命签
     * @param originExtraItems 出身选择的额外初始道具（如回气丹）
     */
    private suspend fun grantStarterKit(cultivatorId: String, originExtraItems: List<ExtraItem> = emptyList()) {
        // The six starter entries are fixed. Origin extras with a matching name add to that
        // entry's quantity; any other extra is appended as a common pill, and the one named in the
        // code gets a 30% HEAL effect. Every entry is then added through InventoryRepository in
        // list order.
        val items = mutableListOf(
            Item(
                name = "凝气。",
                type = ItemType.MATERIAL,
                quantity = 6,
                quality = Quality.COMMON,
                description = "开局灵田赠予，可炼制凝气丹，也是早期日课材料。",
                materialType = MaterialType.HERB
            ),
            Item(
                name = "青铜。",
                type = ItemType.MATERIAL,
                quantity = 6,
                quality = Quality.COMMON,
                description = "粗炼后的矿石，可用于打造第一件攻伐法器。",
                materialType = MaterialType.ORE
            ),
            Item(
                name = "灵露",
                type = ItemType.MATERIAL,
                quantity = 4,
                quality = Quality.COMMON,
                description = "基础灵材，可用于炼制晨露丹等多种丹药。",
                materialType = MaterialType.HERB
            ),
            Item(
                name = "晨露。",
                type = ItemType.CONSUMABLE,
                quantity = 2,
                quality = Quality.COMMON,
                description = "服用后修为+60，新手引导赠予。",
                consumableType = ConsumableType.PILL
            ),
            Item(
                name = "引妖。",
                type = ItemType.MATERIAL,
                quantity = 1,
                quality = Quality.COMMON,
                description = "可作为早期妖王线索和讨伐委托的消耗道具。",
                materialType = MaterialType.AUX
            ),
            Item(
                name = "新手命签",
                type = ItemType.MATERIAL,
                quantity = 1,
                quality = Quality.SPIRIT,
                description = "用于第一次命格修正的引导道具。",
                materialType = MaterialType.AUX
            )
        )
        // 添加出身额外道具
        for (entry in originExtraItems) {
            items.find { it.name == entry.name }?.let {
                // indexOf finds the entry just returned by find, so the replacement goes into the
                // same position.
                items[items.indexOf(it)] = it.copy(quantity = it.quantity + entry.quantity)
            } ?: run {
                items.add(Item(
                    name = entry.name,
                    type = ItemType.CONSUMABLE,
                    quantity = entry.quantity,
                    quality = Quality.COMMON,
                    description = if (entry.name == "回气丹") "服用后恢复30%气血，出身赠予"
                    else "出身赠予",
                    consumableType = ConsumableType.PILL,
                    effects = if (entry.name == "回气丹") listOf(
                        EffectConfig(EffectType.HEAL, params = mapOf("percent" to 0.3))
                    ) else emptyList()
                ))
            }
        }
        for (item in items) {
            inventoryRepository.addItem(cultivatorId, item)
        }
    }

    /**
     * Percent uses integer math; for example, 450 exp of 1500 gives 30, and a non-positive
     * threshold gives 0. Ten base features are always listed. Each gate adds the feature either to
     * the unlocked list or to the locked list with its reason, and only the first four locked
     * entries are kept.
     */
    private fun buildStagePlan(current: Cultivator?): StagePlan? {
        current ?: return null
        val unlocked = unlockRules.currentStage(current)
        val currentPct = if (current.cultivationExpToNext <= 0) 0L else (current.cultivationExp * 100 / current.cultivationExpToNext)
        val unlockedFeatures = mutableListOf("闭关修炼", "储物袋", "地图奇遇", "秘境探索", "妖王讨伐", "坊市交易", "日课", "成就", "传闻", "战斗")
        val lockedFeatures = mutableListOf<String>()
        fun gate(feature: String, stage: UnlockStage) {
            if (unlockRules.canUse(unlocked, stage)) unlockedFeatures.add(feature)
            else lockedFeatures.add("$feature：${unlockRules.lockedReason(stage)}")
        }
        gate("炼器炼丹", UnlockStage.QI_EARLY)
        gate("洞府", UnlockStage.FOUNDATION_EARLY)
        gate("功法悟道", UnlockStage.QI_EARLY)
        gate("命格抽签", UnlockStage.QI_LATE)
        gate("宗门经营", UnlockStage.FOUNDATION_EARLY)
        gate("本地斗法", UnlockStage.FOUNDATION_EARLY)
        gate("精英秘境", UnlockStage.FOUNDATION_LATE)
        // Used as an expression, this when must cover every UnlockStage, so adding a stage needs a
        // new branch here.
        val nextGoals = when (unlocked) {
            UnlockStage.START -> listOf("完成首次闭关，开启炼气初期路线。", "把修为推进到 30%，解锁秘境和坊市。")
            UnlockStage.QI_EARLY -> listOf("尝试首次秘境探索，获取修炼材料。", "讨伐妖王积累灵石和战利品。", "继续闭关到 30% 修为，开放更多功能。")
            UnlockStage.QI_MIDDLE -> listOf("完成秘境获取材料，炼制第一件法器。", "去坊市补齐配方材料。", "学习功法提升战力。")
            UnlockStage.QI_LATE -> listOf("完成 2 次秘境，准备突破炼气圆满。", "抽取命格，确定战斗或经营方向。", "讨伐妖王争取更高伤害档位。")
            UnlockStage.QI_PERFECTION -> listOf("准备突破筑基，使用破障丹提高成功率。", "完善法宝和功法配置。", "积累灵石为宗门做准备。")
            UnlockStage.FOUNDATION_EARLY -> listOf("创建宗门并贡献灵石，开启周常经营。", "兑换宗门商店资源补突破材料。")
            UnlockStage.FOUNDATION_MIDDLE -> listOf("冲击本地榜单前 50。", "建设宗门演武场，准备周结算。")
            UnlockStage.FOUNDATION_LATE -> listOf("挑战第二档妖王和精英秘境。", "积累地品材料，准备金丹前置。")
            UnlockStage.GOLDEN_CORE_PREP -> listOf("收集天品法宝材料。", "完善命格、宗门、榜单三条长线。")
            UnlockStage.GOLDEN_CORE -> listOf("巩固金丹修为，探索更深层秘境。", "培养器灵，提升法宝品质。")
            UnlockStage.NASCENT_SOUL -> listOf("冲击元婴，准备天劫渡劫。", "参与宗门大战，争夺资源。")
            UnlockStage.SPIRIT_TRANSFORM -> listOf("化神境界，探索上古遗迹。", "修炼高阶功法，领悟法则之力。")
            UnlockStage.VOID_REFINING -> listOf("炼虚修为，参悟天地大道。", "收集渡劫材料，为飞升做准备。")
            UnlockStage.BODY_INTEGRATION -> listOf("合体境界，天人合一。", "探索禁地，获取仙器碎片。")
            UnlockStage.GREAT_SUCCESS -> listOf("大乘修为，即将飞升。", "完善所有功法至圆满境界。")
            UnlockStage.TRIBULATION -> listOf("渡劫飞升，证道成仙！", "准备最终天劫，一飞冲天。")
        }
        // The daily counters grow by tier: up to QI_EARLY shows three, QI_MIDDLE adds boss and
        // market for five, and later stages add sect for six. Only the retreat limit depends on
        // the realm; the other limits are fixed.
        val dailySections = when {
            unlocked.order <= UnlockStage.QI_EARLY.order -> listOf(
                "闭关" to "${progress.getDaily("cultivate_sessions")}/${OfflineBalance.dailyRetreatLimit(current.realm)}",
                "奇遇" to "${progress.getDaily("map_events")}/15",
                "秘境" to "${progress.getDaily("dungeon_runs")}/8"
            )
            unlocked.order == UnlockStage.QI_MIDDLE.order -> listOf(
                "闭关" to "${progress.getDaily("cultivate_sessions")}/${OfflineBalance.dailyRetreatLimit(current.realm)}",
                "奇遇" to "${progress.getDaily("map_events")}/15",
                "秘境" to "${progress.getDaily("dungeon_runs")}/8",
                "妖王" to "${progress.getDaily("boss_attempts")}/3",
                "坊市" to "${progress.getDaily("market_trades")}/1"
            )
            else -> listOf(
                "闭关" to "${progress.getDaily("cultivate_sessions")}/${OfflineBalance.dailyRetreatLimit(current.realm)}",
                "奇遇" to "${progress.getDaily("map_events")}/15",
                "秘境" to "${progress.getDaily("dungeon_runs")}/8",
                "妖王" to "${progress.getDaily("boss_attempts")}/3",
                "坊市" to "${progress.getDaily("market_trades")}/1",
                "宗门" to "${progress.getDaily("sect_contribute_actions")}/1"
            )
        }
        return StagePlan(
            unlocked,
            "当前阶段：${unlocked.label}。修为进度 ${currentPct}%，目标是形成产出、消耗、战力验证的成长闭环。",
            nextGoals,
            unlockedFeatures,
            lockedFeatures.take(4),
            dailySections
        )
    }

    /**
     * Display model built only by buildStagePlan; summary carries the stage label and the exp
     * percent.
     */
    data class StagePlan(
        val stage: UnlockStage,
        val summary: String,
        val nextGoals: List<String>,
        val unlocked: List<String>,
        val locked: List<String>,
        val dailyProgress: List<Pair<String, String>>
    )

    /**
     * offlineHours is the clamped 1..24 value used for the yield, not the raw time away.
     */
    data class YieldResult(
        val spiritStones: Int,
        val cultivationExp: Int,
        val offlineHours: Int
    )

    // ── 离线广告观看 ──

    data class OfflineAdResult(
        val success: Boolean,
        val originalStones: Int = 0,
        val originalExp: Int = 0,
        val doubledStones: Int = 0,
        val doubledExp: Int = 0,
        val failReason: String? = null
    )

    private val _offlineAdResult = MutableLiveData<OfflineAdResult?>(null)
    /**
     * Holds the outcome of the last ad action; clearOfflineAdResult resets it after display.
     */
    val offlineAdResult: MutableLiveData<OfflineAdResult?> = _offlineAdResult

    /** 获取今日离线广告已使用次数 */
    fun getOfflineAdUsedToday(): Int {
        val todayKey = progress.todayKey()
        // todayKey from OfflineProgress picks the key, so the count starts at zero when the key
        // changes.
        return adPrefs.getInt("offline_ad_${todayKey}", 0)
    }

    /** 获取今日离线广告剩余次数 */
    fun getOfflineAdRemaining(): Int {
        // The daily cap of 2 appears here and in the failure text.
        val limit = 2  // 每日2次
        val used = getOfflineAdUsedToday()
        return (limit - used).coerceAtLeast(0)
    }

    /** 观看广告将离线收益翻倍 */
    fun doubleOfflineYieldByAd(): OfflineAdResult {
        val c = _pendingYield.value
        if (c == null) {
            val result = OfflineAdResult(false, failReason = "当前没有可领取的离线收益")
            _offlineAdResult.value = result
            return result
        }

        val remaining = getOfflineAdRemaining()
        if (remaining <= 0) {
            // The failure result still carries the current pending amounts, so the screen can show
            // what would have been doubled.
            val result = OfflineAdResult(false, c.spiritStones, c.cultivationExp,
                failReason = "今日观仙缘次数已用完（2/2）")
            _offlineAdResult.value = result
            return result
        }

        // 奖励翻倍
        val originalStones = c.spiritStones
        val originalExp = c.cultivationExp
        val doubledStones = originalStones * 2
        val doubledExp = originalExp * 2

        _pendingYield.value = c.copy(
            spiritStones = doubledStones,
            cultivationExp = doubledExp
        )

        // 记录广告使用
        val todayKey = progress.todayKey()
        val used = getOfflineAdUsedToday()
        adPrefs.edit()
            .putInt("offline_ad_${todayKey}", used + 1)
            .apply()

        val result = OfflineAdResult(true, originalStones, originalExp, doubledStones, doubledExp)
        _offlineAdResult.value = result
        return result
    }

    /** 清除离线广告结果 */
    fun clearOfflineAdResult() {
        _offlineAdResult.value = null
    }

    /** 领取收益后追加广告奖励：直接把原始收益再加一份到角色 */
    fun addPostCollectAdBonus(originalStones: Int, originalExp: Int): OfflineAdResult {
        // The daily limit is checked before the cultivator, so an exhausted limit is reported even
        // when no cultivator is loaded.
        val remaining = getOfflineAdRemaining()
        if (remaining <= 0) {
            val result = OfflineAdResult(false, originalStones, originalExp,
                failReason = "今日观仙缘次数已用完（2/2）")
            _offlineAdResult.value = result
            return result
        }

        val c = _cultivator.value ?: return OfflineAdResult(false,
            failReason = "角色数据异常").also { _offlineAdResult.value = it }

        // 追加原始收益到角色
        val updated = c.copy(
            spiritStones = c.spiritStones + originalStones,
            cultivationProgress = c.cultivationProgress.copy(
                cultivationExp = (c.cultivationProgress.cultivationExp + originalExp)
                    .coerceAtMost(c.cultivationProgress.expCap)
            )
        )
        // The save runs in the background, while the ad count and result below are written
        // straight away and do not wait for it.
        viewModelScope.launch {
            cultivatorRepository.saveCultivator(updated)
            _cultivator.value = updated
            _stagePlan.value = buildStagePlan(updated)
        }

        // 记录广告使用
        val todayKey = progress.todayKey()
        val used = getOfflineAdUsedToday()
        adPrefs.edit()
            .putInt("offline_ad_${todayKey}", used + 1)
            .apply()

        // doubledStones and doubledExp report the total gained from collecting plus this bonus,
        // that is, twice the originals.
        val result = OfflineAdResult(true, originalStones, originalExp,
            doubledStones = originalStones * 2, doubledExp = originalExp * 2)
        _offlineAdResult.value = result
        return result
    }
}
