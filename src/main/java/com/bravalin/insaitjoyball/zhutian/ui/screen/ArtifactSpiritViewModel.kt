/*
 * Backs the artifact spirit screen. It keeps bonded artifacts, discovered spirit ids and feed
 * material stock as JSON in the "artifact_spirit" preferences and exposes them as Compose state.
 * The spirit stone balance comes from the active cultivator in the database, cached in the
 * "cultivator" preferences. Each action rereads the stored list, applies an ArtifactSpiritEngine
 * function, writes the result back through a save helper that updates both preferences and state,
 * then charges or refunds stones through saveSpiritStones. Awakening task counters live in
 * per-spirit preferences. They advance only when a map or battle trip started here is followed by
 * onReturnFromMap or onReturnFromBattle on the same instance.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpirit
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritPool
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritType
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/**
 * Call loadData before the actions, since the realm and balance they check start at defaults.
 */
class ArtifactSpiritViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the keys "bonded_artifacts", "discovered_spirits" and "feed_materials"; each save
     * helper writes its key here and mirrors the value into the matching state field.
     */
    private val prefs = application.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)
    /**
     * This ViewModel reads "realm" from this store and reads and writes "spirit_stones" as a cache
     * of the database balance.
     */
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
    /**
     * Used only to read the active cultivator and to add signed stone amounts to its balance.
     */
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )

    /**
     * Set by loadData and then only through saveBondedArtifacts, so after each action the state
     * matches what was persisted.
     */
    val bondedArtifacts = mutableStateOf<List<BondedArtifact>>(emptyList())
    val discoveredSpirits = mutableStateOf<List<ArtifactSpirit>>(emptyList())
    /**
     * The feed, intimacy, awaken and inherit actions put the updated copy here so a detail view
     * shows new values; release clears it.
     */
    val selectedArtifact = mutableStateOf<BondedArtifact?>(null)
    /**
     * One-shot text for the UI; clearMessage resets it to null.
     */
    val message = mutableStateOf<String?>(null)
    /**
     * Stays LIAN_QI until loadData reads the stored realm; discovery and the bond slot limit both
     * depend on it.
     */
    val playerRealm = mutableStateOf(RealmType.LIAN_QI)

    val feedMaterials = mutableStateOf<List<FeedMaterial>>(emptyList())
    val resonanceEffects = mutableStateOf<List<ResonanceEffect>>(emptyList())
    val awakeningTasks = mutableStateOf<List<AwakeningTask>>(emptyList())
    
    /**
     * Every cost check compares against this shown value, not against the database.
     */
    val spiritStones = mutableStateOf<Long>(0L)
    
    // ── 导航事件 ──
    val navigateTo = mutableStateOf<String?>(null)
    
    // ── 待完成的觉醒任务（返回后自动完成） ──
    private var pendingArtifact: BondedArtifact? = null

    fun loadData() {
        // A missing key falls back to LIAN_QI, and a stored name that valueOf rejects is caught
        // and also becomes LIAN_QI.
        playerRealm.value = try {
            RealmType.valueOf(cultivatorPrefs.getString("realm", RealmType.LIAN_QI.name) ?: RealmType.LIAN_QI.name)
        } catch (_: Exception) { RealmType.LIAN_QI }
        
        viewModelScope.launch {
            // Refreshes the balance from the database and writes the balance and realm back to the
            // cultivator cache; playerRealm itself is not updated here, so a changed realm is
            // picked up on the next loadData call.
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                spiritStones.value = cultivator.spiritStones
                cultivatorPrefs.edit().putLong("spirit_stones", cultivator.spiritStones).commit()
                cultivatorPrefs.edit().putString("realm", cultivator.realm.name).commit()
            }
        }
        
        // Fills the balance from the preferences cache, which is the only source when there is no
        // active cultivator.
        spiritStones.value = cultivatorPrefs.getLong("spirit_stones", 0L)
        
        bondedArtifacts.value = loadBondedArtifacts()
        discoveredSpirits.value = loadDiscoveredSpirits()
        feedMaterials.value = loadFeedMaterials()
        // calculateResonance rereads the bonded list from preferences rather than from state.
        calculateResonance()
    }

    /**
     * A missing key, malformed JSON or a JSON null all yield an empty list.
     */
    private fun loadBondedArtifacts(): List<BondedArtifact> {
        val json = prefs.getString("bonded_artifacts", null)
        return if (json != null) {
            try {
                JsonHelper.gson.fromJson(json, object : TypeToken<List<BondedArtifact>>() {}.type) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        } else emptyList()
    }

    private fun loadDiscoveredSpirits(): List<ArtifactSpirit> {
        val json = prefs.getString("discovered_spirits", null)
        val ids: List<String> = if (json != null) {
            try {
                JsonHelper.gson.fromJson(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        } else emptyList()
        // Only ids are stored; each is resolved through ArtifactSpiritPool, and mapNotNull drops
        // any id the pool does not return.
        return ids.mapNotNull { ArtifactSpiritPool.getSpiritById(it) }
    }

    /**
     * A missing key seeds the default stock and persists it, while a parse failure returns the
     * defaults without saving them.
     */
    private fun loadFeedMaterials(): List<FeedMaterial> {
        val json = prefs.getString("feed_materials", null)
        return if (json != null) {
            try {
                JsonHelper.gson.fromJson(json, object : TypeToken<List<FeedMaterial>>() {}.type) ?: getDefaultMaterials()
            } catch (_: Exception) { getDefaultMaterials() }
        } else { getDefaultMaterials().also { saveFeedMaterials(it) } }
    }

    /**
     * Starting stock used when nothing valid is stored.
     */
    private fun getDefaultMaterials(): List<FeedMaterial> = listOf(
        FeedMaterial("mat_ling_dust", "灵尘", Quality.COMMON, 20, 99),
        FeedMaterial("mat_ling_essence", "灵精", Quality.SPIRIT, 60, 50),
        FeedMaterial("mat_xuan_crystal", "玄晶", Quality.MYSTIC, 150, 20),
        FeedMaterial("mat_zhen_marow", "真髓", Quality.TRUE, 350, 10),
        FeedMaterial("mat_di_vein", "地脉精华", Quality.EARTH, 800, 5),
        FeedMaterial("mat_tian_aura", "天灵气", Quality.HEAVEN, 2000, 2),
    )
    
    private fun saveBondedArtifacts(artifacts: List<BondedArtifact>) {
        // apply persists in the background while the state field changes at once.
        prefs.edit().putString("bonded_artifacts", JsonHelper.gson.toJson(artifacts)).apply()
        bondedArtifacts.value = artifacts
    }
    
    private fun saveDiscoveredSpirits(spirits: List<ArtifactSpirit>) {
        // Storing only ids means loadDiscoveredSpirits rebuilds the full objects from the pool.
        val ids = spirits.map { it.id }
        prefs.edit().putString("discovered_spirits", JsonHelper.gson.toJson(ids)).apply()
        discoveredSpirits.value = spirits
    }
    
    private fun saveFeedMaterials(materials: List<FeedMaterial>) {
        prefs.edit().putString("feed_materials", JsonHelper.gson.toJson(materials)).apply()
        feedMaterials.value = materials
    }
    
    /**
     * Takes the target balance, not a change. The shown value is updated at once so the next cost
     * check sees it, and the coroutine then reconciles with the database.
     */
    private fun saveSpiritStones(stones: Long) {
        // Must be computed before spiritStones is overwritten on the next line, otherwise the
        // delta would be zero.
        val delta = stones - spiritStones.value
        spiritStones.value = stones
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                // The repository only adds, so the target balance becomes a signed delta. For
                // example, a target of 700 against a current balance of 1000 adds -300. Re-reading
                // afterwards shows whatever the database actually holds.
                cultivatorRepository.addSpiritStones(cultivator.id, delta)
                val updated = cultivatorRepository.getActiveCultivator()
                if (updated != null) {
                    cultivatorPrefs.edit().putLong("spirit_stones", updated.spiritStones).commit()
                    spiritStones.value = updated.spiritStones
                }
            } else {
                // With no active cultivator the preferences cache is the only store for the
                // balance.
                cultivatorPrefs.edit().putLong("spirit_stones", stones).commit()
                spiritStones.value = stones
            }
        }
    }

    fun attemptDiscovery() {
        // A null result from the engine ends the call with no message and nothing saved.
        val realm = playerRealm.value
        val spirit = ArtifactSpiritEngine.generateArtifactSpirit(realm) ?: return
        val currentDiscovered = loadDiscoveredSpirits()
        // A spirit already discovered is not stored again; the call only sets a message.
        if (currentDiscovered.any { it.id == spirit.id }) {
            message.value = "再次感应到${spirit.name}的气息"
            return
        }
        saveDiscoveredSpirits(currentDiscovered + spirit)
        message.value = "发现器灵：${spirit.name}！"
    }

    fun bondSpirit(spirit: ArtifactSpirit) {
        // Checks run in order (slot limit for the realm, already bonded, present in the pool,
        // enough stones); the first failure sets a message and returns before anything is saved.
        try {
            val realm = playerRealm.value
            val maxSlots = ArtifactSpiritEngine.maxBondedArtifacts(realm)
            val currentBonded = loadBondedArtifacts()
            if (currentBonded.size >= maxSlots) {
                message.value = "器灵栏已满（${maxSlots}个），请先释放"
                return
            }
            if (currentBonded.any { it.spiritId == spirit.id }) {
                message.value = "已契约该器灵"
                return
            }
            
            // Uses the pool entry rather than the passed object, so quality and cost come from the
            // pool.
            val actualSpirit = ArtifactSpiritPool.getSpiritById(spirit.id)
            if (actualSpirit == null) {
                message.value = "器灵数据异常，无法契约"
                return
            }
            
            val bondCost = ArtifactSpiritEngine.bondSpiritCost(actualSpirit.quality)
            if (spiritStones.value < bondCost) {
                message.value = "灵石不足，契约需要${bondCost}灵石"
                return
            }
            
            val newArtifact = ArtifactSpiritEngine.bondSpirit(actualSpirit)
            val newBonded = currentBonded + newArtifact
            saveBondedArtifacts(newBonded)
            // saveSpiritStones updates spiritStones at once and persists asynchronously, so the
            // value is read once here.
            saveSpiritStones(spiritStones.value - bondCost)
            // The bonded set changed, so resonance bonuses must be rebuilt.
            calculateResonance()
            message.value = "成功与${actualSpirit.name}契约！消耗${bondCost}灵石"
        } catch (e: Exception) {
            message.value = "契约失败：${e.message ?: "未知错误"}"
        }
    }

    /**
     * Same flow as feedArtifact, but experience comes from the material and one unit of it is used
     * up. A quantity of zero or less returns without a message.
     */
    fun feedArtifactWithMaterial(artifact: BondedArtifact, material: FeedMaterial) {
        if (material.quantity <= 0) return
        val spirit = ArtifactSpiritPool.getSpiritById(artifact.spiritId)
        if (spirit == null) { message.value = "器灵数据异常"; return }
        val cost = ArtifactSpiritEngine.feedCost(artifact)
        if (spiritStones.value < cost) { message.value = "灵石不足，喂养需要${cost}灵石"; return }
        val expValue = material.expValue
        val fed = ArtifactSpiritEngine.feedArtifact(artifact, spirit, expValue)
        // Running checkAwakening right after feeding lets a feed that crosses the threshold awaken
        // the artifact in the same step.
        val checked = ArtifactSpiritEngine.checkAwakening(fed, spirit)
        // Entries are matched by spiritId, which bondSpirit refuses to duplicate, so at most one
        // entry is replaced.
        val newBonded = loadBondedArtifacts().map { if (it.spiritId == artifact.spiritId) checked else it }
        saveBondedArtifacts(newBonded)
        selectedArtifact.value = checked
        saveSpiritStones(spiritStones.value - cost)
        val materials = loadFeedMaterials().map {
            // coerceAtLeast keeps the stock from going below zero.
            if (it.id == material.id) it.copy(quantity = (it.quantity - 1).coerceAtLeast(0)) else it
        }
        saveFeedMaterials(materials)
        // The new state is compared with the passed-in artifact so the awakening message appears
        // only on the transition.
        if (checked.isAwakened && !artifact.isAwakened) {
            message.value = "${checked.name}觉醒了！属性大幅提升！消耗${cost}灵石"
        } else {
            message.value = "喂养${material.name}成功，经验+${expValue}，消耗${cost}灵石"
        }
    }
    
    /**
     * Experience is derived from the quality through the engine, and no material stock changes.
     */
    fun feedArtifact(artifact: BondedArtifact, feedQuality: Quality) {
        val spirit = ArtifactSpiritPool.getSpiritById(artifact.spiritId)
        if (spirit == null) { message.value = "器灵数据异常"; return }
        val cost = ArtifactSpiritEngine.feedCost(artifact)
        if (spiritStones.value < cost) { message.value = "灵石不足，喂养需要${cost}灵石"; return }
        val expValue = ArtifactSpiritEngine.feedExpValue(feedQuality)
        val fed = ArtifactSpiritEngine.feedArtifact(artifact, spirit, expValue)
        val checked = ArtifactSpiritEngine.checkAwakening(fed, spirit)
        val newBonded = loadBondedArtifacts().map { if (it.spiritId == artifact.spiritId) checked else it }
        saveBondedArtifacts(newBonded)
        selectedArtifact.value = checked
        saveSpiritStones(spiritStones.value - cost)
        if (checked.isAwakened && !artifact.isAwakened) {
            message.value = "${checked.name}觉醒了！属性大幅提升！消耗${cost}灵石"
        } else {
            message.value = "喂养成功，经验+${expValue}，消耗${cost}灵石"
        }
    }

    fun increaseIntimacy(artifact: BondedArtifact, amount: Int) {
        // No cost or limit check is made here; the message reports the intimacy value the engine
        // returned.
        val nurtured = ArtifactSpiritEngine.increaseIntimacy(artifact, amount)
        val newBonded = loadBondedArtifacts().map { if (it.spiritId == artifact.spiritId) nurtured else it }
        saveBondedArtifacts(newBonded)
        selectedArtifact.value = nurtured
        message.value = "亲密度+${amount}，当前${nurtured.intimacy}"
    }

    fun awakenArtifact(artifact: BondedArtifact) {
        // Gates run before any charge. For example, with a threshold of 10, level 10 and intimacy
        // 79 is refused, while level 10 and intimacy 80 goes on to the cost check.
        if (artifact.isAwakened) { message.value = "该器灵已觉醒"; return }
        val spirit = ArtifactSpiritPool.getSpiritById(artifact.spiritId)
        if (spirit == null) { message.value = "器灵数据异常"; return }
        if (artifact.level < spirit.awakeningThreshold || artifact.intimacy < 80) {
            message.value = "觉醒条件未满足（需Lv.${spirit.awakeningThreshold}且亲密度80）"; return
        }
        val cost = ArtifactSpiritEngine.awakenCost(artifact.quality)
        if (spiritStones.value < cost) { message.value = "灵石不足，觉醒需要${cost}灵石"; return }
        // The engine makes the final decision; if it does not awaken the artifact, nothing is
        // saved or charged.
        val awakened = ArtifactSpiritEngine.checkAwakening(artifact, spirit)
        if (!awakened.isAwakened) { message.value = "觉醒失败"; return }
        val newBonded = loadBondedArtifacts().map { if (it.spiritId == artifact.spiritId) awakened else it }
        saveBondedArtifacts(newBonded)
        selectedArtifact.value = awakened
        saveSpiritStones(spiritStones.value - cost)
        message.value = "${awakened.name}觉醒了！属性大幅提升！消耗${cost}灵石"
    }

    fun releaseArtifact(artifact: BondedArtifact) {
        // The refund is computed from the artifact as passed, before it is removed by spiritId.
        val refund = ArtifactSpiritEngine.releaseArtifact(artifact)
        val newBonded = loadBondedArtifacts().filter { it.spiritId != artifact.spiritId }
        saveBondedArtifacts(newBonded)
        selectedArtifact.value = null
        calculateResonance()
        saveSpiritStones(spiritStones.value + refund)
        message.value = "释放${artifact.name}，获得${refund}灵石"
    }
    
    fun inheritArtifact(source: BondedArtifact, target: BondedArtifact) {
        // The source is absorbed into the target. Transferred experience is 60% of the source
        // experience plus 50 per level; for experience 100 at level 4 that is (100 + 200) × 0.6 =
        // 180.
        val expRatio = 0.6
        val transferredExp = ((source.experience + source.level * 50) * expRatio).toInt()
        // A target missing from the pool returns before anything changes.
        val targetSpirit = ArtifactSpiritPool.getSpiritById(target.spiritId) ?: return
        val fed = ArtifactSpiritEngine.feedArtifact(target, targetSpirit, transferredExp)
        val checked = ArtifactSpiritEngine.checkAwakening(fed, targetSpirit)
        // One pass removes the source and replaces the target. The source branch is tested first,
        // so if both share a spiritId that entry is removed.
        val newBonded = loadBondedArtifacts().mapNotNull {
            when {
                it.spiritId == source.spiritId -> null
                it.spiritId == target.spiritId -> checked
                else -> it
            }
        }
        saveBondedArtifacts(newBonded)
        selectedArtifact.value = checked
        calculateResonance()
        // The source also pays out its release refund.
        val refund = ArtifactSpiritEngine.releaseArtifact(source)
        saveSpiritStones(spiritStones.value + refund)
        message.value = "传承完成！${target.name}获得${transferredExp}经验，${source.name}已释放"
    }

    /**
     * Rebuilds the bonuses from the stored bonded list. Each element group and each type group
     * with two or more members adds an effect, and fixed pairs of types add complement effects.
     */
    fun calculateResonance() {
        val bonded = loadBondedArtifacts()
        val effects = mutableListOf<ResonanceEffect>()
        val elementGroups = bonded.groupBy { it.element }
        for ((element, artifacts) in elementGroups) {
            if (artifacts.size >= 2) {
                // Grade is 1 for two members and 2 for three or more, so three artifacts sharing
                // an element give attack 10, defense 6, speed 4 and hp 20.
                val grade = if (artifacts.size >= 3) 2 else 1
                effects.add(ResonanceEffect(
                    id = "resonance_element_${element.name}",
                    name = "${element.label}灵共鸣",
                    description = "${artifacts.size}个${element.label}属性器灵共鸣，${element.label}属性加成提升",
                    type = "element",
                    bonusAttack = 5 * grade, bonusDefense = 3 * grade, bonusSpeed = 2 * grade, bonusHp = 10 * grade
                ))
            }
        }
        // Type groups use their own factors: a pair gives attack 4, defense 4, speed 1 and hp 8.
        val typeGroups = bonded.groupBy { it.type }
        for ((type, artifacts) in typeGroups) {
            if (artifacts.size >= 2) {
                val grade = if (artifacts.size >= 3) 2 else 1
                effects.add(ResonanceEffect(
                    id = "resonance_type_${type.name}",
                    name = "${type.label}共鸣",
                    description = "${artifacts.size}个${type.label}共鸣，同类型加成提升",
                    type = "type",
                    bonusAttack = 4 * grade, bonusDefense = 4 * grade, bonusSpeed = 1 * grade, bonusHp = 8 * grade
                ))
            }
        }
        // Complement bonuses are fixed, added once however many of each type exist, and stack with
        // the group effects.
        val hasWeapon = bonded.any { it.type == ArtifactSpiritType.WEAPON }
        val hasArmor = bonded.any { it.type == ArtifactSpiritType.ARMOR }
        if (hasWeapon && hasArmor) {
            effects.add(ResonanceEffect(
                id = "resonance_complement_attack_defense",
                name = "攻守相辅",
                description = "剑灵与甲灵互补，攻防兼备",
                type = "complement",
                bonusAttack = 8, bonusDefense = 8, bonusSpeed = 0, bonusHp = 15
            ))
        }
        val hasRing = bonded.any { it.type == ArtifactSpiritType.RING }
        val hasBell = bonded.any { it.type == ArtifactSpiritType.BELL }
        if (hasRing && hasBell) {
            effects.add(ResonanceEffect(
                id = "resonance_complement_ring_bell",
                name = "音律共鸣",
                description = "环灵与铃灵音律相和，法力大增",
                type = "complement",
                bonusAttack = 3, bonusDefense = 3, bonusSpeed = 5, bonusHp = 20
            ))
        }
        // The list is replaced whole and never persisted; it is recomputed from the bonded list
        // each time.
        resonanceEffects.value = effects
    }

    fun loadAwakeningTasks(artifact: BondedArtifact) {
        // The level and intimacy tasks read the passed artifact, so an outdated copy shows
        // outdated progress. The material and battle tasks read counters from preferences named
        // after the spiritId.
        val spirit = ArtifactSpiritPool.getSpiritById(artifact.spiritId) ?: return
        val taskPrefs = getApplication<Application>()
            .getSharedPreferences("awakening_tasks_${artifact.spiritId}", Context.MODE_PRIVATE)
        val materialCollected = taskPrefs.getInt("material_collected", 0)
        val battlesCompleted = taskPrefs.getInt("battles_completed", 0)
        val tasks = listOf(
            AwakeningTask("task_level", "达到Lv.${spirit.awakeningThreshold}", "level",
                spirit.awakeningThreshold, artifact.level, artifact.level >= spirit.awakeningThreshold),
            AwakeningTask("task_intimacy", "亲密度达到80", "intimacy", 80,
                artifact.intimacy, artifact.intimacy >= 80),
            AwakeningTask("task_material", "收集觉醒材料×3", "material", 3,
                materialCollected, materialCollected >= 3),
            AwakeningTask("task_battle", "完成觉醒试炼（战斗3次）", "battle", 3,
                battlesCompleted, battlesCompleted >= 3)
        )
        awakeningTasks.value = tasks
    }
    
    // ── 觉醒任务：收集材料 → 探索秘境 ──
    fun collectAwakeningMaterial(artifact: BondedArtifact) {
        val taskPrefs = getApplication<Application>()
            .getSharedPreferences("awakening_tasks_${artifact.spiritId}", Context.MODE_PRIVATE)
        // Returns silently once three materials are collected.
        val current = taskPrefs.getInt("material_collected", 0)
        if (current >= 3) return
        // 跳转地图，等返回后判定
        pendingArtifact = artifact
        // 标记正在收集材料
        getApplication<Application>().getSharedPreferences("dungeon", Context.MODE_PRIVATE)
            .edit().putBoolean("pending_collect_for_artifact", true).apply()
        // Asks the UI to switch screens.
        navigateTo.value = "map"
        message.value = "前往秘境探索收集觉醒材料"
    }
    
    // ── 觉醒任务：完成觉醒试炼 → 跳转战斗 ──
    fun completeAwakeningBattle(artifact: BondedArtifact) {
        val taskPrefs = getApplication<Application>()
            .getSharedPreferences("awakening_tasks_${artifact.spiritId}", Context.MODE_PRIVATE)
        // Returns silently once three trials are done.
        val current = taskPrefs.getInt("battles_completed", 0)
        if (current >= 3) return
        pendingArtifact = artifact
        // 跳转战斗
        val battlePrefs = getApplication<Application>()
            .getSharedPreferences("awakening", Context.MODE_PRIVATE)
        // The trial parameters are stored as JSON under "pending_battle"; onReturnFromBattle
        // removes them after a win.
        val battleData = mapOf("spiritId" to artifact.spiritId, "name" to artifact.name, "realm" to playerRealm.value.name)
        battlePrefs.edit().putString("pending_battle", Gson().toJson(battleData)).apply()
        navigateTo.value = "battle"
        message.value = "准备迎战觉醒试炼"
    }
    
    // 从地图返回时调用
    fun onReturnFromMap() {
        // This local shadows the prefs field and refers to the "dungeon" file.
        val prefs = getApplication<Application>().getSharedPreferences("dungeon", Context.MODE_PRIVATE)
        // Nothing in this class sets this flag to true; it is only read and cleared here.
        val completed = prefs.getBoolean("last_explore_completed", false)
        if (completed) {
            // With no pending artifact, the call returns and leaves both flags as they are.
            val artifact = pendingArtifact ?: return
            val taskPrefs = getApplication<Application>()
                .getSharedPreferences("awakening_tasks_${artifact.spiritId}", Context.MODE_PRIVATE)
            val current = taskPrefs.getInt("material_collected", 0)
            // The counter never goes past 3.
            if (current < 3) {
                taskPrefs.edit().putInt("material_collected", current + 1).apply()
                loadAwakeningTasks(artifact)
                message.value = "秘境探索完成！觉醒材料+1（${current + 1}/3）"
            }
            // Both flags are cleared even when the counter was already full, so one exploration
            // counts at most once.
            prefs.edit().putBoolean("pending_collect_for_artifact", false)
                .putBoolean("last_explore_completed", false).apply()
            pendingArtifact = null
        }
    }
    
    // 从战斗返回时调用
    fun onReturnFromBattle() {
        // After a loss nothing is cleared, so pendingArtifact and the stored battle parameters
        // remain.
        val prefs = getApplication<Application>().getSharedPreferences("awakening", Context.MODE_PRIVATE)
        val won = prefs.getBoolean("last_battle_won", false)
        if (won) {
            val artifact = pendingArtifact ?: return
            val taskPrefs = getApplication<Application>()
                .getSharedPreferences("awakening_tasks_${artifact.spiritId}", Context.MODE_PRIVATE)
            val current = taskPrefs.getInt("battles_completed", 0)
            if (current < 3) {
                taskPrefs.edit().putInt("battles_completed", current + 1).apply()
                loadAwakeningTasks(artifact)
                message.value = "觉醒试炼通过！（${current + 1}/3）"
            }
            // Clears the win flag and the trial parameters so the same win is not counted twice.
            prefs.edit().putBoolean("last_battle_won", false).remove("pending_battle").apply()
            pendingArtifact = null
        }
    }

    /**
     * Per-stat gain is the base stat × realm multiplier × a per-stat factor × (1 + quality order ×
     * 0.08), truncated toward zero. For example, quality order 2 gives 1.16, so base attack 50
     * with a realm multiplier of 1.0 gives 50 × 0.12 × 1.16 = 6.96, which becomes 6.
     */
    fun previewLevelUp(artifact: BondedArtifact): Map<String, Int> {
        val spirit = ArtifactSpiritPool.getSpiritById(artifact.spiritId) ?: return emptyMap()
        // Looks up the engine's getRealmMultiplier taking a RealmType by reflection and casts the
        // result to Double; it is evaluated for the spirit's required realm, not the player's
        // realm.
        val m = ArtifactSpiritEngine::class.java.getDeclaredMethod("getRealmMultiplier", RealmType::class.java)
        m.isAccessible = true
        val realmMult = m.invoke(null, spirit.requiredRealm) as Double
        val qualityMult = 1.0 + spirit.quality.order * 0.08
        return mapOf(
            "attack" to (spirit.baseAttack * realmMult * 0.12 * qualityMult).toInt(),
            "defense" to (spirit.baseDefense * realmMult * 0.10 * qualityMult).toInt(),
            "speed" to (spirit.baseSpeed * realmMult * 0.08 * qualityMult).toInt(),
            "hp" to (spirit.baseHp * realmMult * 0.15 * qualityMult).toInt(),
            "mp" to (spirit.baseMp * realmMult * 0.12 * qualityMult).toInt()
        )
    }

    /**
     * Same formula without the realm multiplier, with every stat floored at 1. For example, base
     * speed 5 at quality order 0 gives 0.4, which becomes 0 and is then raised to 1.
     */
    fun previewLevelUpSimple(artifact: BondedArtifact): Map<String, Int> {
        val spirit = ArtifactSpiritPool.getSpiritById(artifact.spiritId) ?: return emptyMap()
        val qualityMult = 1.0 + spirit.quality.order * 0.08
        return mapOf(
            "attack" to (spirit.baseAttack * 0.12 * qualityMult).toInt().coerceAtLeast(1),
            "defense" to (spirit.baseDefense * 0.10 * qualityMult).toInt().coerceAtLeast(1),
            "speed" to (spirit.baseSpeed * 0.08 * qualityMult).toInt().coerceAtLeast(1),
            "hp" to (spirit.baseHp * 0.15 * qualityMult).toInt().coerceAtLeast(1),
            "mp" to (spirit.baseMp * 0.12 * qualityMult).toInt().coerceAtLeast(1)
        )
    }

    /**
     * Only sets the state; nothing is persisted.
     */
    fun selectArtifact(artifact: BondedArtifact?) { selectedArtifact.value = artifact }
    fun clearMessage() { message.value = null }
}
