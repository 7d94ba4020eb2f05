/*
 * Stores each cultivator's items as rows in the player inventory table, and each row points at an
 * item definition row that holds the shared name, category, quality and effects JSON. Read paths
 * fetch the cultivator's rows, look up each definition, and turn the pair into an Item model
 * through invToItem. addItem goes the other way: it derives a definition id from the item's type
 * and name hash, creates or patches that definition, then adds quantity to the matching row.
 * Equipment state is kept twice, as the row's equippedSlot and in the cultivator's equipped
 * record, and the equip, unequip and removal paths update both. Add, remove, update, equip,
 * unequip and consume-by-name run under one Mutex, while the other methods take no lock.
 */
package com.bravalin.insaitjoyball.zhutian.data.repository

import com.bravalin.insaitjoyball.zhutian.data.dao.CultivatorDao
import com.bravalin.insaitjoyball.zhutian.data.dao.InventoryDao
import com.bravalin.insaitjoyball.zhutian.data.dao.ItemDefinitionDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerInventoryDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerSkillDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerTechniqueDao
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.Inventory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.EquippedItems
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.util.IdGenerator
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InventoryRepository(
    private val inventoryDao: InventoryDao,
    private val cultivatorDao: CultivatorDao,
    private val database: AppDatabase
) {
    /**
     * kotlinx Mutex is not reentrant, so a method holding it must not call another locked method
     * of this class; clearEquippedRef takes no lock for that reason.
     */
    private val mutex = Mutex()

    /**
     * These DAOs come from the database on first access instead of through the constructor, unlike
     * inventoryDao and cultivatorDao.
     */
    private val itemDefDao by lazy { database.itemDefinitionDao() }
    private val playerInvDao by lazy { database.playerInventoryDao() }
    private val playerSkillDao by lazy { database.playerSkillDao() }
    private val playerTechniqueDao by lazy { database.playerTechniqueDao() }

    // ========== 兼容旧API（已废弃）==========

    @Deprecated("旧系统已废弃，使用player_inventory表")
    suspend fun getInventory(cultivatorId: String): Inventory? {
        return inventoryDao.getByCultivatorId(cultivatorId)
    }

    @Deprecated("旧系统已废弃，使用player_inventory表")
    suspend fun getOrCreateInventory(cultivatorId: String): Inventory {
        // Returns the cultivator's row in the old inventory table, or inserts and returns a new
        // empty one with a freshly generated id when none exists.
        return inventoryDao.getByCultivatorId(cultivatorId) ?: run {
            val inv = Inventory(id = IdGenerator.generate(), cultivatorId = cultivatorId)
            inventoryDao.insert(inv)
            inv
        }
    }

    // ========== 新API：按类型查询 ==========

    /** 获取法器（装备） */
    suspend fun getArtifacts(cultivatorId: String): List<Item> {
        return getItemsByCategory(cultivatorId, ItemCategory.EQUIPMENT)
    }

    /** 获取丹药/符箓（消耗品） */
    suspend fun getConsumables(cultivatorId: String): List<Item> {
        return getItemsByCategory(cultivatorId, ItemCategory.CONSUMABLE)
    }

    /** 获取材料 */
    suspend fun getMaterials(cultivatorId: String): List<Item> {
        return getItemsByCategory(cultivatorId, ItemCategory.MATERIAL)
    }

    /** 获取用于修仙界面显示的材料（与 getMaterials 相同） */
    suspend fun getCombinedMaterials(cultivatorId: String): List<Item> {
        // Returns exactly the getMaterials list, with no merging or extra filtering.
        val materials = getMaterials(cultivatorId)
        return materials
    }

    private suspend fun getItemsByCategory(cultivatorId: String, category: ItemCategory): List<Item> {
        val playerItems = playerInvDao.getByCultivator(cultivatorId)
        // Each row costs one definition lookup. A row is dropped when its definition is missing,
        // its category differs, or its quantity is zero or below. For example, a MATERIAL row with
        // quantity 0 never reaches the UI.
        return playerItems.mapNotNull { inv ->
            itemDefDao.getById(inv.itemDefId)?.takeIf { it.category == category && inv.quantity > 0 }?.let { def ->
                invToItem(inv, def)
            }
        }
    }

    // ========== 新API：增删改 ==========

    suspend fun addItem(cultivatorId: String, item: Item): Unit = mutex.withLock {
        // 兼容旧 Item 系统：按名称生成稳定的物品定义。
        val normalizedItem = ensureUsableConsumable(item)
        // The same type and name always give the same id, so adding an item twice with one name
        // stacks it onto a single definition and row. toUInt keeps the hash text non-negative,
        // giving "dyn_CONSUMABLE_" plus the unsigned decimal hash. updateItem rebuilds the id with
        // the same formula, so the two must change together.
        val defId = "dyn_${itemTypeToCategory(normalizedItem.type).name}_${normalizedItem.name.hashCode().toUInt()}"
        val def = itemDefDao.getById(defId)
        // A new definition always gets realm LIAN_QI and a price of (quality order + 1) * 50, so
        // order 2 costs 150. It is stackable unless it is an artifact, and effects that fail to
        // serialize are stored as "[]".
        if (def == null) {
            val effectsJson = try { JsonHelper.toJson(normalizedItem.effects) } catch (_: Exception) { "[]" }
            itemDefDao.insert(ItemDefinition(
                id = defId,
                name = normalizedItem.name,
                category = itemTypeToCategory(normalizedItem.type),
                subType = itemToSubType(normalizedItem),
                quality = normalizedItem.quality,
                realm = RealmType.LIAN_QI,
                element = normalizedItem.element,
                description = normalizedItem.description ?: "",
                effectsJson = effectsJson,
                slot = normalizedItem.slot,
                basePrice = (normalizedItem.quality.order + 1) * 50L,
                isStackable = normalizedItem.type != ItemType.ARTIFACT
            ))
        } else if (def.effectsJson == "[]" && normalizedItem.effects.isNotEmpty()) {
            // An existing definition that still has no effects gets the new item's effects. It is
            // written back through insert under the same id, and its slot is filled only if it was
            // null.
            val effectsJson = try { JsonHelper.toJson(normalizedItem.effects) } catch (_: Exception) { "[]" }
            itemDefDao.insert(def.copy(
                effectsJson = effectsJson,
                slot = def.slot ?: normalizedItem.slot
            ))
        }

        // 检查是否已有该物品
        val existing = playerInvDao.getByCultivatorAndItem(cultivatorId, defId)
        if (existing != null) {
            // updateQuantity takes a delta, as the negative amounts in removeItem show, so a stack
            // of 3 plus an added 2 becomes 5.
            playerInvDao.updateQuantity(existing.id, normalizedItem.quantity)
        } else {
            playerInvDao.insert(PlayerInventory(
                id = IdGenerator.generate(),
                cultivatorId = cultivatorId,
                itemDefId = defId,
                quantity = normalizedItem.quantity
            ))
        }
    }

    /**
     * itemId is the inventory row id, because invToItem copies inv.id into Item.id. A request
     * smaller than the stack subtracts from it. An equal or larger request deletes the whole row:
     * removing 5 from a stack of 2 deletes it, clears its slot, and clears any cultivator
     * equipment reference to it.
     */
    suspend fun removeItem(cultivatorId: String, itemId: String, quantity: Int = 1): Unit = mutex.withLock {
        val inv = playerInvDao.getById(itemId)
        if (inv != null && inv.cultivatorId == cultivatorId) {
            if (inv.quantity > quantity) {
                playerInvDao.updateQuantity(inv.id, -quantity)
            } else {
                if (inv.equippedSlot != null) playerInvDao.unequipItem(inv.id)
                playerInvDao.delete(inv.id)
                clearEquippedRef(cultivatorId, inv.id)
            }
        }
        // 清理数量已归零的物品记录
        playerInvDao.cleanupZeroQuantity(cultivatorId)
    }

    suspend fun updateItem(cultivatorId: String, item: Item): Unit = mutex.withLock {
        // The call is ignored when the row is missing or belongs to another cultivator.
        val inv = playerInvDao.getById(item.id) ?: return@withLock
        if (inv.cultivatorId != cultivatorId) return@withLock
        // 同步更新 item_definitions
        val defId = "dyn_${itemTypeToCategory(item.type).name}_${item.name.hashCode().toUInt()}"
        val def = itemDefDao.getById(defId)
        // Empty effects never overwrite stored ones, and a null description keeps the stored
        // description.
        if (def != null && item.effects.isNotEmpty()) {
            val effectsJson = try { JsonHelper.toJson(item.effects) } catch (_: Exception) { "[]" }
            itemDefDao.insert(def.copy(
                effectsJson = effectsJson,
                description = item.description ?: def.description
            ))
        }
        if (inv.quantity != item.quantity) {
            // The delta moves the stored count to item.quantity: stored 5 and requested 2 applies
            // -3.
            playerInvDao.updateQuantity(inv.id, item.quantity - inv.quantity)
        }
    }

    // ========== 新API：装备管理 ==========

    suspend fun equipItem(cultivatorId: String, itemId: String, slot: EquipmentSlot): Unit = mutex.withLock {
        // The cultivator, the row, ownership of the row and an EQUIPMENT category must all check
        // out; otherwise nothing changes.
        val cultivator = cultivatorDao.getById(cultivatorId) ?: return@withLock
        val inv = playerInvDao.getById(itemId) ?: return@withLock
        if (inv.cultivatorId != cultivatorId) return@withLock
        val def = itemDefDao.getById(inv.itemDefId) ?: return@withLock
        if (def.category != ItemCategory.EQUIPMENT) return@withLock

        playerInvDao.equipItem(cultivatorId, itemId, slot)
        // The cultivator's equipped record is updated to match the row, so the two stay in step.
        val newEquipped = when (slot) {
            EquipmentSlot.WEAPON -> cultivator.equipped.copy(weaponId = itemId)
            EquipmentSlot.ARMOR -> cultivator.equipped.copy(armorId = itemId)
            EquipmentSlot.ACCESSORY -> cultivator.equipped.copy(accessoryId = itemId)
        }
        cultivatorDao.update(cultivator.copy(equipped = newEquipped, updatedAt = System.currentTimeMillis()))
    }

    suspend fun unequipItem(cultivatorId: String, slot: EquipmentSlot): Unit = mutex.withLock {
        val cultivator = cultivatorDao.getById(cultivatorId) ?: return@withLock
        // First clears the slot on the inventory rows, then nulls the same slot on the cultivator.
        playerInvDao.unequipSlot(cultivatorId, slot)
        val newEquipped = when (slot) {
            EquipmentSlot.WEAPON -> cultivator.equipped.copy(weaponId = null)
            EquipmentSlot.ARMOR -> cultivator.equipped.copy(armorId = null)
            EquipmentSlot.ACCESSORY -> cultivator.equipped.copy(accessoryId = null)
        }
        cultivatorDao.update(cultivator.copy(equipped = newEquipped, updatedAt = System.currentTimeMillis()))
    }

    /**
     * Takes no lock and deletes the rows one at a time. Cultivator equipment ids are not touched
     * here.
     */
    suspend fun deleteInventory(cultivatorId: String) {
        // 删除该角色的全部背包物品
        val playerItems = playerInvDao.getByCultivator(cultivatorId)
        playerItems.forEach { playerInvDao.delete(it.id) }
    }

    // ========== 新API：按名称查询与消耗 ==========

    suspend fun hasItemByName(cultivatorId: String, itemName: String): Boolean {
        // True if any row with a quantity above zero has a definition with this exact name. This
        // read takes no lock.
        return playerInvDao.getByCultivator(cultivatorId).any { inv ->
            itemDefDao.getById(inv.itemDefId)?.let { def ->
                def.name == itemName && inv.quantity > 0
            } == true
        }
    }

    suspend fun consumeItemByName(cultivatorId: String, itemName: String, quantity: Int = 1): Boolean {
        return mutex.withLock {
            // Only the first row that alone holds enough counts; stacks are not summed, so two
            // rows of 2 cannot pay for 3. Because withLock is inline, the return false below
            // leaves the whole function and still releases the lock.
            val inv = playerInvDao.getByCultivator(cultivatorId).firstOrNull { item ->
                val def = itemDefDao.getById(item.itemDefId) ?: return@firstOrNull false
                def.name == itemName && item.quantity >= quantity
            } ?: return false

            // The search above ensures quantity is at least the request, so this branch runs only
            // when they are equal and the row is used up.
            if (inv.quantity <= quantity) {
                if (inv.equippedSlot != null) playerInvDao.unequipItem(inv.id)
                playerInvDao.delete(inv.id)
                clearEquippedRef(cultivatorId, inv.id)
            } else {
                playerInvDao.updateQuantity(inv.id, -quantity)
            }
            true
        }
    }

    /**
     * Nulls every equipment slot that points at itemId, and writes only when something changed, so
     * updatedAt is not bumped for nothing.
     */
    private suspend fun clearEquippedRef(cultivatorId: String, itemId: String) {
        val cultivator = cultivatorDao.getById(cultivatorId) ?: return
        val eq = cultivator.equipped
        val newEquipped = eq.copy(
            weaponId = eq.weaponId.takeIf { it != itemId },
            armorId = eq.armorId.takeIf { it != itemId },
            accessoryId = eq.accessoryId.takeIf { it != itemId }
        )
        if (newEquipped != eq) {
            cultivatorDao.update(cultivator.copy(equipped = newEquipped, updatedAt = System.currentTimeMillis()))
        }
    }

    // ========== 内部转换 ==========

    private fun invToItem(inv: PlayerInventory, def: ItemDefinition): Item {
        // Item.id is the inventory row id, not the definition id; removeItem, updateItem and
        // equipItem rely on that to find the row again.
        return Item(
            id = inv.id,
            name = def.name,
            type = when (def.category) {
                ItemCategory.EQUIPMENT -> ItemType.ARTIFACT
                ItemCategory.CONSUMABLE -> ItemType.CONSUMABLE
                ItemCategory.MATERIAL -> ItemType.MATERIAL
                ItemCategory.SKILL -> ItemType.SKILL
                ItemCategory.TECHNIQUE -> ItemType.TECHNIQUE
                ItemCategory.BUFF_TEMPLATE -> ItemType.MATERIAL // Buff模板归类为材料
            },
            quantity = inv.quantity,
            quality = def.quality,
            description = def.description,
            slot = inv.equippedSlot ?: def.slot,
            element = def.element,
            consumableType = when {
                // A consumable subtype that is null or unknown falls back to PILL; categories
                // other than consumable get no consumable type.
                def.category == ItemCategory.CONSUMABLE && def.subType == "PILL" -> ConsumableType.PILL
                def.category == ItemCategory.CONSUMABLE && def.subType == "TALISMAN" -> ConsumableType.TALISMAN
                def.category == ItemCategory.CONSUMABLE && def.subType == "MATERIAL_PACK" -> ConsumableType.MATERIAL_PACK
                def.category == ItemCategory.CONSUMABLE -> ConsumableType.PILL
                else -> null
            },
            materialType = defSubTypeToMaterialType(def.subType, def.category),
            effects = def.effects,
            skillData = if (def.category == ItemCategory.SKILL) {
                // Skills carry the definition id, default to FIRE element, and use 0 for a missing
                // mana cost or cooldown.
                Skill(
                    id = def.id,
                    name = def.name,
                    element = def.element ?: ElementType.FIRE,
                    grade = subTypeToSkillGrade(def.subType, def.quality),
                    manaCost = def.manaCost ?: 0,
                    cooldown = def.cooldown ?: 0,
                    description = def.description,
                    effects = def.effects
                )
            } else null,
            techniqueData = if (def.category == ItemCategory.TECHNIQUE) {
                // Techniques default to WOOD element and take their required realm from the
                // definition.
                Technique(
                    id = def.id,
                    name = def.name,
                    grade = subTypeToSkillGrade(def.subType, def.quality),
                    element = def.element ?: ElementType.WOOD,
                    requiredRealm = def.realm,
                    description = def.description,
                    effects = def.effects
                )
            } else null
        )
    }

    /** 将ItemDefinition的subType字符串转为SkillGrade枚举 */
    private fun subTypeToSkillGrade(subType: String?, quality: Quality): SkillGrade {
        // 优先从subType解析（匹配枚举名或label）
        if (subType != null) {
            // A subtype may match either the enum name or its label. Otherwise, paired qualities
            // share the low tier of one grade.
            SkillGrade.entries.find { it.name == subType || it.label == subType }?.let { return it }
        }
        // fallback: 按品质映射到默认档位
        return when (quality) {
            Quality.COMMON, Quality.SPIRIT -> SkillGrade.YELLOW_LOW
            Quality.MYSTIC, Quality.TRUE -> SkillGrade.MYSTIC_LOW
            Quality.EARTH -> SkillGrade.EARTH_LOW
            Quality.HEAVEN -> SkillGrade.HEAVEN_LOW
            Quality.IMMORTAL -> SkillGrade.IMMORTAL_LOW
            Quality.DIVINE -> SkillGrade.DIVINE_LOW
        }
    }

    /** 将ItemDefinition的subType字符串转为Item的MaterialType */
    private fun defSubTypeToMaterialType(subType: String?, category: ItemCategory): MaterialType? {
        // Trimming and uppercasing makes " herb " map to HERB. A subtype written by itemToSubType
        // as "GENERIC" matches no case here, so a plain MATERIAL item gets a null material type.
        val normalized = subType?.trim()?.uppercase()
        return when (normalized) {
            "MANUAL" -> MaterialType.MANUAL
            "GONGFA_MANUAL" -> MaterialType.GONGFA_MANUAL
            "SKILL_MANUAL" -> MaterialType.SKILL_MANUAL
            "AUX" -> MaterialType.AUX
            "ORE" -> MaterialType.ORE
            "HERB" -> MaterialType.HERB
            "TCDB" -> MaterialType.TCDB
            "MONSTER" -> MaterialType.MONSTER
            else -> when (category) {
                ItemCategory.TECHNIQUE -> MaterialType.GONGFA_MANUAL
                ItemCategory.SKILL -> MaterialType.SKILL_MANUAL
                else -> null
            }
        }
    }

    /**
     * This is the reverse of the category mapping in invToItem. BUFF_TEMPLATE has no ItemType that
     * leads to it.
     */
    private fun itemTypeToCategory(type: ItemType): ItemCategory = when (type) {
        ItemType.ARTIFACT -> ItemCategory.EQUIPMENT
        ItemType.CONSUMABLE -> ItemCategory.CONSUMABLE
        ItemType.MATERIAL -> ItemCategory.MATERIAL
        ItemType.SKILL -> ItemCategory.SKILL
        ItemType.TECHNIQUE -> ItemCategory.TECHNIQUE
    }

    /**
     * Artifacts get no subtype; skills and techniques get fixed ones whatever their grade.
     */
    private fun itemToSubType(item: Item): String? = when {
        item.type == ItemType.CONSUMABLE -> item.consumableType?.name ?: "PILL"
        item.type == ItemType.MATERIAL -> item.materialType?.name ?: "GENERIC"
        item.type == ItemType.SKILL -> "COMBAT"
        item.type == ItemType.TECHNIQUE -> "CULTIVATION"
        else -> null
    }

    /**
     * 对 effects 为空的消耗品，按名称语义补出一组可执行效果。
     */
    private fun ensureUsableConsumable(item: Item): Item {
        // Only consumables without effects are changed; everything else is returned as given.
        if (item.type != ItemType.CONSUMABLE || item.effects.isNotEmpty()) return item
        val effects = when (item.consumableType) {
            // A material pack gets one effect that opens it for a count of 3 when consumed.
            ConsumableType.MATERIAL_PACK -> listOf(EffectConfig(
                type = EffectType.OPEN_MATERIAL_PACK,
                trigger = EffectTrigger.ON_CONSUME,
                params = mapOf("count" to 3)
            ))
            ConsumableType.PILL,
            ConsumableType.TALISMAN -> inferConsumableEffects(item)
            // With no consumable type there is nothing to infer, so the item is returned
            // unchanged.
            null -> emptyList()
        }
        return if (effects.isEmpty()) item else item.copy(effects = effects)
    }

    private fun inferConsumableEffects(item: Item): List<EffectConfig> {
        // Keywords are searched in the name plus the description, and the first matching branch
        // wins. A name containing both "延寿" and "丹药" therefore gets cultivation experience, not
        // lifespan.
        val text = "${item.name} ${item.description.orEmpty()}"
        val q = item.quality.order
        return when {
            // expRate grows with quality order: 0.05 + 2 * 0.03 = 0.11 at order 2.
            text.contains("修为") || text.contains("凝气") || text.contains("聚灵") || text.contains("培元") || text.contains("丹药") -> listOf(
                EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.05 + q * 0.03))
            )
            // Lifespan is 10 years per step, starting at 10 for order 0.
            text.contains("寿") || text.contains("地府") || text.contains("延寿") -> listOf(
                EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_CONSUME, mapOf("years" to 10 + q * 10))
            )
            // Insight starts at 5 and grows by 3 per quality order.
            text.contains("突破") || text.contains("破障") || text.contains("筑基") || text.contains("金丹") || text.contains("紫府") -> listOf(
                EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, EffectTrigger.ON_CONSUME, mapOf("insight" to 5 + q * 3))
            )
            // Healing is 80 + 120 per order, so order 1 heals 200.
            text.contains("气血") || text.contains("回气") || text.contains("回春") || text.contains("护脉") -> listOf(
                EffectConfig(EffectType.HEAL, EffectTrigger.ON_CONSUME, mapOf("amount" to 80 + q * 120))
            )
            // The buff is named after the item itself and lasts 5. Because "符" alone is enough,
            // most talisman names land here unless an earlier branch matched first.
            text.contains("斩妖") || text.contains("清心") || text.contains("符") -> listOf(
                EffectConfig(EffectType.CONSUME_ADD_BUFF, EffectTrigger.ON_CONSUME, mapOf("buffName" to item.name, "duration" to 5))
            )
            else -> emptyList()
        }
    }
}
