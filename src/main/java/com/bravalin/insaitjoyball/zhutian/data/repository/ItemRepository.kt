/*
 * Connects the item-definition and per-cultivator DAOs to the game models. It fills the definition
 * table on first use, answers catalog queries by category, and stores learned skills, techniques
 * and inventory stacks under generated ids with a prefix. Records are resolved to their
 * definitions one lookup at a time, and any record whose definition is not found is dropped. The
 * combined loaders merge definition-backed skills and techniques with the legacy JSON lists on a
 * Cultivator, and the definition-backed entries win duplicates. The bonus methods flatten the
 * effects of equipped items and learned techniques and sum them into a StatBonus; the seeding flag
 * under a mutex is the only state kept between calls.
 */
package com.bravalin.insaitjoyball.zhutian.data.repository

import com.bravalin.insaitjoyball.zhutian.data.SeedDatabase
import com.bravalin.insaitjoyball.zhutian.data.dao.ItemDefinitionDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerInventoryDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerSkillDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerTechniqueDao
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerSkill
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerTechnique
import com.bravalin.insaitjoyball.zhutian.data.model.Artifact
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 统一物品数据仓库
 *
 * 提供物品查询、玩家持有物品管理、合并加载等功能。
 */
class ItemRepository(
    private val itemDefDao: ItemDefinitionDao,
    private val playerSkillDao: PlayerSkillDao,
    private val playerTechniqueDao: PlayerTechniqueDao,
    private val playerInventoryDao: PlayerInventoryDao,
) {
    // 种子数据情况跟踪
    private var _seeded = false
    /**
     * Serialises the seeding check so that concurrent first callers cannot both see an empty table
     * and insert the seed set twice.
     */
    private val mutex = Mutex()

    /**
     * 确保种子数据已插入
     */
    suspend fun seedIfNeeded() {
        // Fast path that skips the lock once seeding has been handled; the flag is checked again
        // inside the lock because another coroutine may have finished while this one waited.
        if (_seeded) return
        mutex.withLock {
            if (!_seeded) {
                // Seeds only when the table is completely empty, so existing definitions are never
                // overwritten, and the flag is set even when nothing was inserted.
                if (itemDefDao.count() == 0) {
                    val allItems = SeedDatabase.generateAll()
                    itemDefDao.insertAll(allItems)
                }
                _seeded = true
            }
        }
    }

    // ==================== 物品定义（ItemDefinition）查询 ====================

    suspend fun getItemById(id: String): ItemDefinition? = itemDefDao.getById(id)

    suspend fun getItemByNameAndCategory(name: String, category: ItemCategory): ItemDefinition? =
        itemDefDao.getByNameAndCategory(name, category)

    suspend fun saveItemDefinition(item: ItemDefinition) { itemDefDao.insert(item) }

    /**
     * These five helpers are fixed-category shortcuts for the same DAO query that
     * getItemsByCategory exposes with a caller-chosen category.
     */
    suspend fun getSkills(maxRealm: RealmType): List<ItemDefinition> =
        itemDefDao.getByCategoryAndRealm(ItemCategory.SKILL, maxRealm)

    suspend fun getTechniques(maxRealm: RealmType): List<ItemDefinition> =
        itemDefDao.getByCategoryAndRealm(ItemCategory.TECHNIQUE, maxRealm)

    suspend fun getEquipment(maxRealm: RealmType): List<ItemDefinition> =
        itemDefDao.getByCategoryAndRealm(ItemCategory.EQUIPMENT, maxRealm)

    suspend fun getConsumables(maxRealm: RealmType): List<ItemDefinition> =
        itemDefDao.getByCategoryAndRealm(ItemCategory.CONSUMABLE, maxRealm)

    suspend fun getMaterials(maxRealm: RealmType): List<ItemDefinition> =
        itemDefDao.getByCategoryAndRealm(ItemCategory.MATERIAL, maxRealm)

    suspend fun getItemsByCategory(category: ItemCategory, maxRealm: RealmType): List<ItemDefinition> =
        itemDefDao.getByCategoryAndRealm(category, maxRealm)

    // ==================== 玩家神通管理 ====================

    suspend fun learnSkill(cultivatorId: String, skillItemId: String): PlayerSkill {
        // Every call creates a new id with the ps_ prefix, so the record id never equals the
        // definition id, and the object returned is the same one that was inserted.
        val record = PlayerSkill(
            id = "ps_${UUID.randomUUID()}",
            cultivatorId = cultivatorId,
            itemDefId = skillItemId,
        )
        playerSkillDao.insert(record)
        return record
    }

    suspend fun forgetSkill(cultivatorId: String, itemDefId: String) {
        // Deletion is keyed by cultivator plus definition id rather than by the record's own id,
        // so it targets whatever rows the DAO matches on that pair.
        playerSkillDao.delete(cultivatorId, itemDefId)
    }

    suspend fun getPlayerSkills(cultivatorId: String): List<PlayerSkill> =
        playerSkillDao.getByCultivator(cultivatorId)

    suspend fun getPlayerSkillDefs(cultivatorId: String): List<ItemDefinition> {
        val records = playerSkillDao.getByCultivator(cultivatorId)
        // One definition lookup per record; records whose definition is missing are silently
        // skipped, so the result can be shorter than getPlayerSkills.
        return records.mapNotNull { itemDefDao.getById(it.itemDefId) }
    }

    suspend fun getPlayerSkillCount(cultivatorId: String): Int =
        playerSkillDao.countByCultivator(cultivatorId)

    /**
     * True as soon as any record exists for the pair; the record's contents are not inspected.
     */
    suspend fun hasSkill(cultivatorId: String, itemDefId: String): Boolean =
        playerSkillDao.getByCultivatorAndItem(cultivatorId, itemDefId) != null

    // ==================== 玩家神功管理 ====================

    suspend fun learnTechnique(cultivatorId: String, techniqueItemId: String): PlayerTechnique {
        // Same pattern as learnSkill, but with the pt_ prefix for technique records.
        val record = PlayerTechnique(
            id = "pt_${UUID.randomUUID()}",
            cultivatorId = cultivatorId,
            itemDefId = techniqueItemId,
        )
        playerTechniqueDao.insert(record)
        return record
    }

    suspend fun forgetTechnique(cultivatorId: String, itemDefId: String) {
        playerTechniqueDao.delete(cultivatorId, itemDefId)
    }

    suspend fun getPlayerTechniques(cultivatorId: String): List<PlayerTechnique> =
        playerTechniqueDao.getByCultivator(cultivatorId)

    suspend fun getPlayerTechniqueDefs(cultivatorId: String): List<ItemDefinition> {
        val records = playerTechniqueDao.getByCultivator(cultivatorId)
        // Technique definitions are resolved the same way as skills; the bonus methods below
        // depend on this list, so techniques with missing definitions contribute nothing.
        return records.mapNotNull { itemDefDao.getById(it.itemDefId) }
    }

    // ==================== 合并加载 ====================

    /**
     * 加载修士的神通列表：新数据（物品定义）+ 旧数据（skillsJson）
     * 合并列表，优先使用新数据，去重
     */
    suspend fun getCombinedSkillModels(cultivator: Cultivator): List<Skill> {
        // Seeds first so that learned records can be resolved against a populated definition
        // table.
        seedIfNeeded()
        val newSkillDefs = getPlayerSkillDefs(cultivator.id)
        // Fills gaps in the definition: a null element becomes FIRE, null cooldown and mana cost
        // become 0, and a null targetSelf becomes false.
        val newSkills = newSkillDefs.map { def ->
            Skill(
                id = def.id,
                name = def.name,
                element = def.element ?: ElementType.FIRE,
                grade = toSkillGrade(def),
                cooldown = def.cooldown ?: 0,
                manaCost = def.manaCost ?: 0,
                targetSelf = def.targetSelf ?: false,
                description = def.description,
                effects = def.effects,
            )
        }
        // Because distinctBy keeps the first occurrence and new skills come first, a legacy skill
        // with id s1 is dropped when a definition with id s1 exists; two legacy skills with blank
        // ids and the same name collapse into one.
        val oldSkills = getSkillsFromOldJson(cultivator.skillsJson)

        // 合并去重：新数据优先，按ID去重（ID为空时按名称）
        val combined = (newSkills + oldSkills).distinctBy { it.id.ifBlank { it.name } }
        return combined
    }

    /**
     * 加载修士的神功列表：新数据（物品定义）+ 旧数据（techniquesJson）
     * 合并列表，优先使用新数据，去重
     */
    suspend fun getCombinedTechniqueModels(cultivator: Cultivator): List<Technique> {
        seedIfNeeded()
        val newDefs = getPlayerTechniqueDefs(cultivator.id)
        // A null element here defaults to WOOD rather than FIRE, and the required realm is taken
        // directly from the definition.
        val newTechniques = newDefs.map { def ->
            Technique(
                id = def.id,
                name = def.name,
                grade = toSkillGrade(def),
                element = def.element ?: ElementType.WOOD,
                requiredRealm = def.realm,
                description = def.description,
                effects = def.effects,
            )
        }
        // Unparsable JSON throws and yields an empty list, and a null parse result also becomes
        // empty, so bad legacy data never blocks the definition-backed techniques.
        val legacy = try {
            com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<List<Technique>>(
                cultivator.techniquesJson,
                object : com.google.gson.reflect.TypeToken<List<Technique>>() {}.type,
            ) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
        // Same dedup rule as for skills: the key is the id, or the name when the id is blank, and
        // the first occurrence wins, so definition-backed techniques take precedence.
        return (newTechniques + legacy).distinctBy { it.id.ifBlank { it.name } }
    }

    // ==================== 玩家物品持有管理 ====================

    suspend fun addItemToInventory(cultivatorId: String, itemDefId: String, quantity: Int = 1): PlayerInventory {
        // Stacks onto the existing record for this cultivator and definition instead of creating a
        // second row.
        val existing = playerInventoryDao.getByCultivatorAndItem(cultivatorId, itemDefId)
        if (existing != null) {
            // The amount is passed as a change rather than a new total, matching
            // removeItemFromInventory, which passes the negated amount.
            playerInventoryDao.updateQuantity(existing.id, quantity)
            // The returned copy is computed in memory from the record read before the update; for
            // example, 3 held plus 2 added returns quantity 5.
            return existing.copy(quantity = existing.quantity + quantity)
        }
        val record = PlayerInventory(
            id = "pi_${UUID.randomUUID()}",
            cultivatorId = cultivatorId,
            itemDefId = itemDefId,
            quantity = quantity,
        )
        playerInventoryDao.insert(record)
        return record
    }

    /**
     * An inventory id that is not found makes this a no-op.
     */
    suspend fun removeItemFromInventory(inventoryId: String, quantity: Int = 1) {
        val item = playerInventoryDao.getById(inventoryId) ?: return
        // Partial removal only when more remain than are removed: holding 3 and removing 1 leaves
        // 2, while holding 2 and removing 2 or 5 deletes the whole record.
        if (item.quantity > quantity) {
            playerInventoryDao.updateQuantity(inventoryId, -quantity)
        } else {
            // An equipped record is unequipped before it is deleted.
            if (item.equippedSlot != null) playerInventoryDao.unequipItem(inventoryId)
            playerInventoryDao.delete(inventoryId)
        }
    }

    suspend fun equipItem(cultivatorId: String, inventoryId: String, slot: EquipmentSlot) {
        playerInventoryDao.equipItem(cultivatorId, inventoryId, slot)
    }

    suspend fun unequipItem(inventoryId: String) {
        playerInventoryDao.unequipItem(inventoryId)
    }

    suspend fun getPlayerInventory(cultivatorId: String): List<PlayerInventory> =
        playerInventoryDao.getByCultivator(cultivatorId)

    suspend fun getPlayerInventoryDefs(cultivatorId: String): List<Pair<PlayerInventory, ItemDefinition>> {
        val records = playerInventoryDao.getByCultivator(cultivatorId)
        // Pairs each inventory record with its definition; records whose definition lookup fails
        // are left out.
        return records.mapNotNull { pi ->
            val def = itemDefDao.getById(pi.itemDefId) ?: return@mapNotNull null
            pi to def
        }
    }

    suspend fun getEquippedItems(cultivatorId: String): List<PlayerInventory> =
        playerInventoryDao.getEquippedItems(cultivatorId)

    suspend fun getEquippedItemDefs(cultivatorId: String): List<ItemDefinition> {
        val records = playerInventoryDao.getEquippedItems(cultivatorId)
        // Resolves equipped records to their definitions regardless of category, so non-equipment
        // items in a slot still add their effects to calculateEquipmentBonus.
        return records.mapNotNull { itemDefDao.getById(it.itemDefId) }
    }

    /**
     * 获取已装备的法宝列表，并返回写入装备ID后的角色
     */
    suspend fun getAttributeEquipmentLoadout(cultivator: Cultivator): Pair<Cultivator, List<Artifact>> {
        // Only definitions in the EQUIPMENT category become artifacts; equipped records of other
        // categories are skipped for the artifact list.
        val equippedItems = playerInventoryDao.getEquippedItems(cultivator.id)
        val artifacts = equippedItems.mapNotNull { pi ->
            val def = itemDefDao.getById(pi.itemDefId) ?: return@mapNotNull null
            if (def.category != ItemCategory.EQUIPMENT) return@mapNotNull null
            toArtifact(def)
        }
        // With no artifacts, the cultivator is returned unchanged, including any slot ids it
        // already had.
        if (artifacts.isEmpty()) return cultivator to emptyList()
        // 将装备ID写入角色装备配置
        val weaponId = equippedItems.firstOrNull { it.equippedSlot == EquipmentSlot.WEAPON }?.itemDefId
            ?: cultivator.equipped.weaponId
        // Each slot takes the definition id of the first equipped record in that slot and keeps
        // the cultivator's current id when none is found. The scan covers all equipped records,
        // not only those that became artifacts.
        val armorId = equippedItems.firstOrNull { it.equippedSlot == EquipmentSlot.ARMOR }?.itemDefId
            ?: cultivator.equipped.armorId
        val accessoryId = equippedItems.firstOrNull { it.equippedSlot == EquipmentSlot.ACCESSORY }?.itemDefId
            ?: cultivator.equipped.accessoryId
        // The copy arguments are positional, so they bind to the first three constructor
        // parameters of the equipment type in declaration order.
        val updatedCultivator = cultivator.copy(
            equipped = cultivator.equipped.copy(weaponId, armorId, accessoryId),
        )
        return updatedCultivator to artifacts
    }

    /**
     * 计算装备属性加成（从 ItemDefinition 效果中提取）
     */
    suspend fun calculateEquipmentBonus(cultivatorId: String): StatBonus {
        // Sums effects only from equipped items whose definitions were found.
        val equipped = getEquippedItemDefs(cultivatorId)
        val allEffects = equipped.flatMap { it.effects }
        return calculateStatBonus(allEffects)
    }

    /**
     * 计算神功属性加成
     */
    suspend fun calculateTechniqueBonus(cultivatorId: String): StatBonus {
        val techniques = getPlayerTechniqueDefs(cultivatorId)
        val allEffects = techniques.flatMap { it.effects }
        return calculateStatBonus(allEffects)
    }

    /**
     * 计算总属性加成（装备 + 神功）
     */
    suspend fun calculateTotalBonus(cultivatorId: String): StatBonus {
        // calculateStatBonus is purely additive, so this single pass over both effect lists equals
        // the field-by-field sum of the equipment and technique bonuses.
        val equipEffects = getEquippedItemDefs(cultivatorId).flatMap { it.effects }
        val techEffects = getPlayerTechniqueDefs(cultivatorId).flatMap { it.effects }
        return calculateStatBonus(equipEffects + techEffects)
    }

    /**
     * Accumulates every field from zero; an effect with null params is skipped, a missing or
     * non-numeric amount counts as 0, and dodgeRate is never accumulated, so it stays 0.
     */
    private fun calculateStatBonus(effects: List<EffectConfig>): StatBonus {
        var vitality = 0.0; var spirit = 0.0; var wisdom = 0.0
        var speed = 0.0; var willpower = 0.0; var maxHp = 0.0; var maxMp = 0.0
        var damageReduction = 0.0; var damageBonus = 0.0
        var critRate = 0.0; var critDamage = 0.0; var lifeSteal = 0.0
        var counterChance = 0.0; var cultivationBonus = 0.0

        for (effect in effects) {
            val p = effect.params ?: continue
            when (effect.type) {
                EffectType.STAT_MODIFIER -> {
                    // A STAT_MODIFIER without a string stat is ignored entirely; modType defaults
                    // to flat when absent.
                    val stat = p["stat"] as? String ?: continue
                    val modType = p["modType"] as? String ?: "flat"
                    // Any Number type is accepted and widened to Double.
                    val value = (p["value"] as? Number)?.toDouble() ?: 0.0
                    val bonus = if (modType == "percent") value else value
                    // attack and spirit both feed spirit; all adds the same amount to each of the
                    // five base stats, so value 10 adds 10 to each; unknown stat names add
                    // nothing.
                    when (stat) {
                        "vitality" -> vitality += bonus
                        "attack", "spirit" -> spirit += bonus
                        "wisdom" -> wisdom += bonus
                        "speed" -> speed += bonus
                        "willpower" -> willpower += bonus
                        "all" -> { vitality += bonus; spirit += bonus; wisdom += bonus; speed += bonus; willpower += bonus }
                        else -> {}
                    }
                    // flat_extra counts twice: for example, stat vitality with value 50 adds 50 to
                    // vitality in the branch above and another 50 to maxHp here.
                    if (stat == "vitality" && modType == "flat_extra") maxHp += bonus
                    if (stat == "willpower" && modType == "flat_extra") maxMp += bonus
                }
                EffectType.DAMAGE_REDUCTION -> {
                    damageReduction += (p["reduction"] as? Number)?.toDouble() ?: 0.0
                }
                // Both effect types read the same bonus key into one damageBonus total, so
                // element-specific bonuses are not kept separate.
                EffectType.BONUS_DAMAGE, EffectType.ELEMENT_DAMAGE_BONUS -> {
                    damageBonus += (p["bonus"] as? Number)?.toDouble() ?: 0.0
                }
                EffectType.CRITICAL -> {
                    // One CRITICAL effect can raise both crit rate and crit damage, and each key
                    // is read independently.
                    critRate += (p["critBonus"] as? Number)?.toDouble() ?: 0.0
                    critDamage += (p["critDamageBonus"] as? Number)?.toDouble() ?: 0.0
                }
                EffectType.LIFE_STEAL -> {
                    lifeSteal += (p["rate"] as? Number)?.toDouble() ?: 0.0
                }
                EffectType.COUNTER_ATTACK -> {
                    counterChance += (p["chance"] as? Number)?.toDouble() ?: 0.0
                }
                EffectType.RETREAT_CULTIVATION_BONUS -> {
                    cultivationBonus += (p["bonusRate"] as? Number)?.toDouble() ?: 0.0
                }
                else -> {}
            }
        }

        return StatBonus(
            vitality = vitality, spirit = spirit, wisdom = wisdom,
            speed = speed, willpower = willpower, maxHp = maxHp, maxMp = maxMp,
            damageReduction = damageReduction, damageBonus = damageBonus,
            critRate = critRate, critDamage = critDamage, dodgeRate = 0.0,
            lifeSteal = lifeSteal, counterChance = counterChance,
            cultivationBonus = cultivationBonus,
        )
    }

    /**
     * Every field defaults to 0.0, so StatBonus() is the neutral bonus.
     */
    data class StatBonus(
        val vitality: Double = 0.0,
        val spirit: Double = 0.0,
        val wisdom: Double = 0.0,
        val speed: Double = 0.0,
        val willpower: Double = 0.0,
        val maxHp: Double = 0.0,
        val maxMp: Double = 0.0,
        val damageReduction: Double = 0.0,
        val damageBonus: Double = 0.0,
        val critRate: Double = 0.0,
        val critDamage: Double = 0.0,
        val dodgeRate: Double = 0.0,
        val lifeSteal: Double = 0.0,
        val counterChance: Double = 0.0,
        val cultivationBonus: Double = 0.0,
    )

    // ==================== 辅助转换 ====================

    private fun toSkillGrade(def: ItemDefinition): SkillGrade {
        // 尝试从 subType 匹配
        def.subType?.let { st ->
            SkillGrade.entries.firstOrNull { it.name == st || it.label == st }?.let { return it }
        }
        // 从品质推断
        return when (def.quality) {
            // Used only when subType is null or matches neither an enum name nor a label; each
            // quality maps to a LOW grade, with pairs sharing one, so quality TRUE gives
            // MYSTIC_LOW.
            Quality.COMMON, Quality.SPIRIT -> SkillGrade.YELLOW_LOW
            Quality.MYSTIC, Quality.TRUE -> SkillGrade.MYSTIC_LOW
            Quality.EARTH -> SkillGrade.EARTH_LOW
            Quality.HEAVEN -> SkillGrade.HEAVEN_LOW
            Quality.IMMORTAL -> SkillGrade.IMMORTAL_LOW
            Quality.DIVINE -> SkillGrade.DIVINE_LOW
        }
    }

    /**
     * The slot, quality, realm, description and effects are carried over from the definition, and
     * a null element defaults to FIRE as it does for skills.
     */
    private fun toArtifact(def: ItemDefinition): Artifact {
        return Artifact(
            id = def.id,
            name = def.name,
            slot = def.slot,
            element = def.element ?: ElementType.FIRE,
            quality = def.quality,
            requiredRealm = def.realm,
            description = def.description,
            effects = def.effects,
        )
    }

    // ==================== 旧数据兼容 ====================

    /**
     * 从旧 JSON 数据获取神通列表，解析失败时返回空列表
     */
    fun getSkillsFromOldJson(skillsJson: String): List<Skill> {
        // Any parse exception, or a null result, yields an empty list, so a blank or malformed
        // skillsJson merges as no legacy skills.
        return try {
            com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<List<Skill>>(
                skillsJson,
                object : com.google.gson.reflect.TypeToken<List<Skill>>() {}.type,
            ) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    /**
     * 从旧 JSON 数据获取神功列表，解析失败时返回空列表
     */
    fun getTechniquesFromOldJson(techniquesJson: String): List<Map<String, Any>> {
        // Returns untyped maps rather than Technique models, so the caller has to interpret the
        // fields; failures give an empty list as above.
        return try {
            com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.fromJson<List<Map<String, Any>>>(
                techniquesJson,
                object : com.google.gson.reflect.TypeToken<List<Map<String, Any>>>() {}.type,
            ) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }
}
