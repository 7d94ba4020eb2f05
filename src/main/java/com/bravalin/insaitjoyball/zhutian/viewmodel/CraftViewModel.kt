/*
 * Runs crafting for the active cultivator and publishes the state to the UI through four LiveData
 * fields: materials, craftResult, isCrafting and error. loadCraftingState fills the material list.
 * craft turns the chosen material ids into engine inputs, checks the spirit-stone cost, runs the
 * creation engine off the main thread, then removes one of each selected material, deducts the
 * stones and stores the new item inside one database transaction. The private helpers turn engine
 * results into Item records and effect parameters, element names and stat keys into display
 * labels.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.creation.ArtifactItem
import com.bravalin.insaitjoyball.zhutian.engine.creation.ConsumableItem
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationEngine
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationResult
import com.bravalin.insaitjoyball.zhutian.engine.creation.MaterialInput
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.AttributesData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationProgressData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 炼器与炼丹的 ViewModel。
 */
class CraftViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The same database instance backs both repositories and the withTransaction block in craft.
     */
    private val db = AppDatabase.getInstance(application)
    private val cultivatorRepo = CultivatorRepository(db.cultivatorDao())
    private val inventoryRepo = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
    private val creationEngine = CreationEngine()
    /**
     * In the code shown, this is used only to count daily craft sessions after a successful craft.
     */
    private val offlineProgress = OfflineProgress(application)

    /** 可用材料 */
    val materials = MutableLiveData<List<Item>>(emptyList())

    /** 炼制结果 */
    val craftResult = MutableLiveData<CraftOutcome?>()

    /** 是否正在炼制 */
    val isCrafting = MutableLiveData(false)

    /** 错误信息 */
    val error = MutableLiveData<String?>()

    /** 加载可用材料 */
    fun loadCraftingState() {
        // error is always set together with materials. With no active cultivator, the list is
        // emptied and the message is set; otherwise any earlier message is cleared.
        viewModelScope.launch {
            val cultivator = cultivatorRepo.getActiveCultivator()
            materials.value = if (cultivator != null) {
                inventoryRepo.getCombinedMaterials(cultivator.id)
            } else emptyList()
            error.value = if (cultivator != null) null else "未找到活跃角色"
        }
    }

    /**
     * 炼制。
     * @param craftType 炼器(ARTIFACT) 或 炼丹(PILL)
     * @param slot 器：装备部位，丹药忽略
     * @param prompt 炼制提示
     */
    fun craft(craftType: CraftType, slot: EquipmentSlot?, prompt: String, materialIds: Set<String>) {
        // These are reset synchronously before the coroutine starts, so observers see the busy
        // flag and a cleared result and error at once. A null craftResult means there is no result
        // to show.
        isCrafting.value = true
        error.value = null
        craftResult.value = null

        // The early returns inside try still reach finally, so isCrafting goes back to false on
        // every path, including failures.
        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepo.getActiveCultivator()
                if (cultivator == null) {
                    error.value = "未找到活跃角色"
                    return@launch
                }

                // The selection is checked against a fresh read of the inventory, not against the
                // materials LiveData. Ids that no longer match any material are dropped without an
                // error.
                val allMaterials = inventoryRepo.getCombinedMaterials(cultivator.id)
                val selectedMaterials = allMaterials.filter { materialIds.contains(it.id) }
                // Each selected material is sent with quantity 1, whatever its stack size. This
                // matches the single unit removed per material inside the transaction. The element
                // is passed by its label, or null.
                val materialInputs = selectedMaterials.map { material ->
                    MaterialInput(material.name, material.quality, material.element?.label, 1)
                }
                // This check comes after filtering, so an empty id set and a set whose ids all
                // went missing give the same message.
                if (materialInputs.isEmpty()) {
                    error.value = "请先手动选择要投入的材料"
                    return@launch
                }

                val cost = creationEngine.calculateCost(
                    materialInputs, if (craftType == CraftType.ARTIFACT) "artifact" else "pill"
                )

                // The balance comes from the snapshot read at the start of the coroutine. Example:
                // with 50 stones and a cost of 80, the message names 80, and nothing is consumed
                // or created.
                if (cultivator.spiritStones < cost.spiritStones) {
                    error.value = "灵石不足，需要${cost.spiritStones}灵石"
                    return@launch
                }

                // The engine runs on the Default dispatcher before any inventory change. An
                // exception thrown here reaches the catch block with the database untouched.
                val result = withContext(Dispatchers.Default) {
                    when (craftType) {
                        // A null slot falls back to WEAPON. convertResultToItem uses the same
                        // default, so the stored item matches what was crafted.
                        CraftType.ARTIFACT -> creationEngine.createArtifact(
                            toCultivatorData(cultivator),
                            materialInputs,
                            slot ?: EquipmentSlot.WEAPON,
                            prompt
                        )
                        CraftType.PILL -> creationEngine.createPill(
                            toCultivatorData(cultivator),
                            materialInputs,
                            prompt
                        )
                    }
                }

                // Removing the materials, deducting the stones and adding the item share one
                // transaction. If any step throws, including the cast in convertResultToItem, Room
                // rolls all of them back and the exception's message is shown. The block returns
                // the stored item.
                val rewardItem = db.withTransaction {
                for (material in selectedMaterials) {
                    inventoryRepo.removeItem(cultivator.id, material.id, 1)
                }

                // The cost is passed as a negative amount to deduct it. For example, a cost of 80
                // becomes -80L.
                cultivatorRepo.addSpiritStones(cultivator.id, -cost.spiritStones.toLong())

                val item = convertResultToItem(result, craftType, slot)
                inventoryRepo.addItem(cultivator.id, item)
                item
                }

                // The name and quality are derived again from the engine result, and only the type
                // comes from the stored item. affixDescriptions holds one list of effect strings
                // per affix, in the same order as affixNames.
                craftResult.value = CraftOutcome(
                    itemName = itemName(result),
                    itemType = rewardItem.type,
                    quality = itemQuality(result),
                    cost = cost.spiritStones,
                    consumedMaterial = selectedMaterials.joinToString("、") { it.name },
                    affixNames = result.affixes.map { it.name },
                    affixDescriptions = result.affixes.map { affix ->
                        affix.effects.map { describeEffect(it) }
                    },
                    totalScore = result.totalScore
                )

                // Quest and daily progress are reported only after the transaction has committed.
                QuestViewModel.reportProgress(getApplication(), "craft", 1)
                offlineProgress.incrementDaily("craft_sessions")

                // The list is reloaded so the UI stops offering the units that were just consumed.
                materials.value = inventoryRepo.getCombinedMaterials(cultivator.id)

            } catch (e: Exception) {
                // An exception without a message falls back to a generic failure text.
                error.value = e.message ?: "炼器失败"
            } finally {
                isCrafting.value = false
            }
        }
    }

    /**
     * All affix effects are flattened into one list for the item. result.item is cast by craft
     * type, so an engine object of the other kind throws a ClassCastException, which craft
     * catches.
     */
    private fun convertResultToItem(
        result: CreationResult,
        craftType: CraftType,
        slot: EquipmentSlot?
    ): Item {
        val obj = result.item
        val allEffects = result.affixes.flatMap { it.effects }
        val quality = itemQuality(result)
        return when (craftType) {
            CraftType.ARTIFACT -> {
                val artifact = obj as ArtifactItem
                Item(
                    name = artifact.name,
                    type = ItemType.ARTIFACT,
                    quality = quality,
                    description = artifact.description,
                    slot = slot ?: EquipmentSlot.WEAPON,
                    element = safeElementType(artifact.element),
                    effects = allEffects
                )
            }
            CraftType.PILL -> {
                val consumable = obj as ConsumableItem
                // A pill's element comes from the "element" entry of its first effect, if that
                // entry is a String. A missing or unrecognized value ends up as ElementType.NONE
                // through safeElementType.
                Item(
                    name = consumable.name,
                    type = ItemType.CONSUMABLE,
                    quality = quality,
                    description = consumable.description,
                    element = safeElementType(consumable.effects.firstOrNull()?.get("element") as? String ?: ""),
                    consumableType = ConsumableType.PILL,
                    effects = allEffects
                )
            }
        }
    }

    /**
     * Rate-type parameters are shown as whole percentages: the decimal point moves two places
     * right and the rest is truncated. Example: a critBonus of 0.155 becomes BigDecimal 15.5, then
     * 15, giving "15%". Missing parameters show 0, or 1.0 for DAMAGE. Types without a branch show
     * their own label.
     */
    private fun describeEffect(effect: EffectConfig): String {
        val p = effect.params
        return when (effect.type) {
            EffectType.STAT_MODIFIER -> {
                val stat = p?.get("stat") as? String ?: ""
                val value = (p?.get("value") as? Number)?.toDouble() ?: 0.0
                val modType = p?.get("modType") as? String ?: "flat"
                val label = statLabel(stat)
                // Flat values print as Doubles, so a value of 10 shows as "+10.0". A percent value
                // of 0.2 shows as "+20%".
                if (modType == "percent") "$label+${value.toBigDecimal().movePointRight(2).toInt()}%" else "$label+$value"
            }
            EffectType.CRITICAL -> "暴击+${((p?.get("critBonus") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.DAMAGE_REDUCTION -> "减伤+${((p?.get("reductionRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.RETREAT_CULTIVATION_BONUS -> "修为效率+${((p?.get("bonusRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.RETREAT_COMPREHENSION_BONUS -> "悟性效率+${((p?.get("bonusRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.BREAKTHROUGH_CHANCE_BONUS -> "突破概率+${((p?.get("bonusRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.LIFE_STEAL -> "吸血${((p?.get("stealRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.ELEMENT_DAMAGE_BONUS -> "${elementLabel(p?.get("element"))}系伤害+${((p?.get("bonus") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.BONUS_DAMAGE -> "增伤+${((p?.get("bonusRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.CONSUME_GAIN_CULTIVATION_EXP -> "修为+${((p?.get("expRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            // Insight and years are shown as plain integers with no percent sign.
            EffectType.CONSUME_GAIN_COMPREHENSION -> "悟性+${(p?.get("insight") as? Number)?.toInt() ?: 0}"
            EffectType.CONSUME_GAIN_LIFESPAN -> "寿元+${(p?.get("years") as? Number)?.toInt() ?: 0}"
            EffectType.HEAL_AMPLIFY -> "治疗增幅+${((p?.get("amplifyRate") as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0)}%"
            EffectType.DAMAGE -> "伤害x${(p?.get("multiplier") as? Number)?.toDouble() ?: 1.0}"
            // The effect types from here down show a fixed label and ignore their params.
            EffectType.REFLECT_DAMAGE -> "反伤"
            EffectType.SHIELD -> "护盾"
            EffectType.HEAL -> "治疗"
            EffectType.DISPEL -> "净。"
            EffectType.TRUE_DAMAGE -> "真实伤害"
            EffectType.EXECUTE_DAMAGE -> "斩杀"
            EffectType.COUNTER_ATTACK -> "反击"
            EffectType.MODIFY_HIT_RATE -> "命中/闪避"
            EffectType.MANA_DRAIN -> "吸蓝"
            EffectType.MANA_REGEN -> "回蓝"
            EffectType.CONSUME_STAT_MODIFIER -> "属性加。"
            EffectType.CONSUME_ADD_BUFF -> "临时增益"
            EffectType.ADD_BUFF -> "附加状。"
            EffectType.DOT_DAMAGE -> "持续伤害"
            else -> effect.type.label
        }
    }

    /**
     * Matching is case-insensitive on English element keys. Unknown values are shown as their
     * toString, and null gives an empty string.
     */
    private fun elementLabel(element: Any?): String = when (element?.toString()?.lowercase()) {
        "fire" -> "火"
        "water" -> "水"
        "wood" -> "木"
        "metal" -> "金"
        "earth" -> "土"
        "thunder" -> "雷"
        "wind" -> "风"
        "ice" -> "冰"
        "demon" -> "魔"
        "yin" -> "阴"
        "all" -> "全"
        else -> element?.toString() ?: ""
    }

    /**
     * The exact enum constant name is tried first, and this match is case-sensitive, so "FIRE"
     * matches but "fire" does not. Next come the single-character Chinese labels, and anything
     * else maps to NONE instead of throwing.
     */
    private fun safeElementType(name: String): ElementType {
        return try {
            ElementType.valueOf(name)
        } catch (_: Exception) {
            when (name) {
                "火" -> ElementType.FIRE
                "水" -> ElementType.WATER
                "木" -> ElementType.WOOD
                "金" -> ElementType.METAL
                "土" -> ElementType.EARTH
                "雷" -> ElementType.THUNDER
                "风" -> ElementType.WIND
                "冰" -> ElementType.ICE
                "魔" -> ElementType.DEMON
                "阴" -> ElementType.YIN
                else -> ElementType.NONE
            }
        }
    }

    /**
     * Matching is case-insensitive and accepts several aliases per stat. An unknown key is shown
     * as it stands, and an empty key gets a generic attribute label.
     */
    private fun statLabel(stat: String): String = when (stat.lowercase()) {
        "vitality", "hp" -> "体魄"
        "spirit", "atk", "attack" -> "灵力"
        "wisdom" -> "悟性"
        "speed", "spd" -> "速度"
        "willpower" -> "意志"
        "max_hp", "maxhp" -> "生命上限"
        "hit_rate", "hitrate" -> "命中"
        "dodge_rate", "dodgerate" -> "闪避"
        "crit_rate", "critrate" -> "暴击率"
        "crit_damage", "critdamage" -> "暴击伤害"
        "damage_reduction", "damagereduction" -> "减伤"
        "mp", "mana" -> "法力"
        else -> stat.ifEmpty { "属性" }
    }

    /**
     * This fallback name is used when the engine returns neither an artifact nor a consumable.
     */
    private fun itemName(result: CreationResult): String = when (val obj = result.item) {
        is ArtifactItem -> obj.name
        is ConsumableItem -> obj.name
        else -> "未知物品"
    }

    /**
     * The quality is matched on the enum's label string. Any unmatched label, or an unknown item
     * kind, becomes COMMON.
     */
    private fun itemQuality(result: CreationResult): Quality = when (val obj = result.item) {
        is ArtifactItem -> Quality.entries.firstOrNull { it.label == obj.quality } ?: Quality.COMMON
        is ConsumableItem -> Quality.entries.firstOrNull { it.label == obj.quality } ?: Quality.COMMON
        else -> Quality.COMMON
    }

    /**
     * The when has no else branch, so adding a Quality entry makes this fail to compile until that
     * entry is mapped.
     */
    private fun qualityToSkillGrade(quality: Quality): String = when (quality) {
        Quality.COMMON -> "黄阶下品"
        Quality.SPIRIT -> "黄阶中品"
        Quality.MYSTIC -> "玄阶下品"
        Quality.TRUE -> "玄阶上品"
        Quality.EARTH -> "地阶中品"
        Quality.HEAVEN -> "地阶上品"
        Quality.IMMORTAL -> "天阶下品"
        Quality.DIVINE -> "天阶上品"
    }

    /**
     * Copies the cultivator field by field into the engine's own data classes, so the engine never
     * receives the database model. A field added to CultivatorData or its nested classes must also
     * be filled in here.
     */
    private fun toCultivatorData(cultivator: Cultivator) = CultivatorData(
        id = cultivator.id,
        name = cultivator.name,
        realm = cultivator.realm,
        realmStage = cultivator.realmStage,
        age = cultivator.age,
        lifespan = cultivator.lifespan,
        attributes = AttributesData(
            vitality = cultivator.attributes.vitality,
            spirit = cultivator.attributes.spirit,
            wisdom = cultivator.attributes.wisdom,
            speed = cultivator.attributes.speed,
            willpower = cultivator.attributes.willpower
        ),
        cultivationProgress = CultivationProgressData(
            cultivationExp = cultivator.cultivationProgress.cultivationExp,
            expCap = cultivator.cultivationProgress.expCap,
            comprehensionInsight = cultivator.cultivationProgress.comprehensionInsight,
            breakthroughFailures = cultivator.cultivationProgress.breakthroughFailures,
            bottleneckState = cultivator.cultivationProgress.bottleneckState,
            innerDemon = cultivator.cultivationProgress.innerDemon,
            deviationRisk = cultivator.cultivationProgress.deviationRisk,
            retreatStartTime = cultivator.cultivationProgress.retreatStartTime,
            retreatEndtime = cultivator.cultivationProgress.retreatEndtime,
            retreatGameYears = cultivator.cultivationProgress.retreatGameYears
        ),
        spiritStones = cultivator.spiritStones,
        closedDoorYearsTotal = cultivator.closedDoorYearsTotal
    )
}
