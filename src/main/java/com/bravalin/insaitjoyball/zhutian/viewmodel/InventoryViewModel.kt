/*
 * Holds the backpack screen state for the active character and changes it through that character's
 * inventory, skills, techniques and stats. Inventory rows are joined with their item definitions,
 * turned into UI Items by toItem, and published through LiveData. Each action (equip, use, learn,
 * discard, unequip) runs in viewModelScope, writes through a repository and then calls
 * loadActiveInventory, so the list is always reread from the database rather than patched in
 * memory. Using a consumable builds a chain of Cultivator copies and saves the last one once. Two
 * SharedPreferences files keep per-day counters, and the ad refill lowers the pill counter.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.buffIdToChinese
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.launch

/**
 * 背包 ViewModel
 *
 * - 背包数据统一从 Room PlayerInventory 表读取（经 ItemRepository.getPlayerInventoryDefs()）
 * - PlayerInventory → ItemDefinition → Item（UI 模型）三级映射
 * - 使用 ItemRepository 处理物品相关操作（学技/学功/消耗/添加/移除）
 * - 使用 InventoryRepository 处理装备操作（装备/卸下）
 * - SharedPreferences 用于丹药服用计数和广告进度
 * - 游戏内定义的物品从 Room 数据库读取（种子数据）
 */
class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The technique cap is enforced in learnTechniqueManual, while learnSkillManual compares
     * against the character's own maxSkills value.
     */
    private companion object {
        /** 最大功法学习上限 */
        const val MAX_TECHNIQUES = 6

        /** 最大技能学习上限 */
        const val MAX_SKILLS = 6
    }

    /**
     * One shared database instance feeds every repository below, and cultivatorDao is handed to
     * both CultivatorRepository and InventoryRepository.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)
    /**
     * ItemRepository covers item definitions, learned skills and techniques, and PlayerInventory
     * rows, so most use and learn paths go through it.
     */
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )

    /**
     * Pill counts are stored under "pill_uses_" plus a yyyyMMdd date, so a new calendar day reads
     * a fresh key that defaults to 0.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("pill_usage", Context.MODE_PRIVATE)

    /** 广告进度存储 */
    private val adPrefs: SharedPreferences =
        application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)

    // ========== LiveData ==========

    /** 当前背包物品列表 */
    val items = MutableLiveData<List<Item>>(emptyList())

    /** 是否正在加载 */
    val isLoading = MutableLiveData<Boolean>(false)

    /** 提示信息 */
    val message = MutableLiveData<String?>(null)

    /** 使用结果 */
    val useResult = MutableLiveData<String?>(null)

    /** 错误信息 */
    val error = MutableLiveData<String?>(null)

    /**
     * 加载活跃角色的背包数据
     *
     * 从 Room PlayerInventory 获取背包数据，经 ItemDefinition 映射为 UI Item 模型。
     */
    fun loadActiveInventory() {
        // Set before the coroutine starts, so the UI can show loading at once. Both normal exits
        // of the coroutine reset it to false.
        isLoading.value = true
        viewModelScope.launch {
            // The active character is looked up again on every load, so a character switch is
            // picked up the next time any action reloads.
            val character = cultivatorRepository.getActiveCultivator()
            // When there is no active character, the list is cleared instead of keeping another
            // character's items on screen.
            if (character == null) {
                items.value = emptyList()
                message.value = "未找到活跃角色"
                isLoading.value = false
                return@launch
            }

            // 确保种子数据已写入
            itemRepository.seedIfNeeded()

            // 从 Room PlayerInventory 获取背包数据
            val invDefs = itemRepository.getPlayerInventoryDefs(character.id)

            // 映射为 UI Item 模型
            val invItemList = invDefs.map { (inv, def) ->
                toItem(inv, def)
            }

            // These run on the main dispatcher used by viewModelScope. Clearing message also
            // removes an earlier "no active character" notice.
            items.value = invItemList
            message.value = null
            isLoading.value = false
        }
    }

    /**
     * 装备物品
     * 如果物品未携带 slot 信息，根据效果自动推断装备槽位
     *
     * 通过 InventoryRepository.equipItem() → PlayerInventory.equippedSlot
     */
    fun equipItem(item: Item) {
        // Only ARTIFACT items can be equipped; any other type returns silently with no message.
        if (item.type != ItemType.ARTIFACT) return
        // A slot already on the item (equipped slot or definition slot, see toItem) wins.
        // Inference is used only when both are null.
        val slot = item.slot ?: inferSlotFromItem(item)
        viewModelScope.launch {
            // The item id here is the PlayerInventory row id that toItem assigns, which is what
            // equipItem receives.
            val activeChar = cultivatorRepository.getActiveCultivator() ?: return@launch
            inventoryRepository.equipItem(activeChar.id, item.id, slot)
            // Reloads so the new equippedSlot values show up in the list.
            loadActiveInventory()
        }
    }

    /**
     * 根据物品的处理效果推断装备槽位
     */
    private fun inferSlotFromItem(item: Item): EquipmentSlot {
        // DAMAGE or CRITICAL effects count as offensive.
        val hasOffensive = item.effects.any {
            it.type == com.bravalin.insaitjoyball.zhutian.data.model.EffectType.DAMAGE ||
            it.type == com.bravalin.insaitjoyball.zhutian.data.model.EffectType.CRITICAL
        }
        // SHIELD, HEAL or STAT_MODIFIER effects count as defensive.
        val hasDefensive = item.effects.any {
            it.type == com.bravalin.insaitjoyball.zhutian.data.model.EffectType.SHIELD ||
            it.type == com.bravalin.insaitjoyball.zhutian.data.model.EffectType.HEAL ||
            it.type == com.bravalin.insaitjoyball.zhutian.data.model.EffectType.STAT_MODIFIER
        }
        // Example: DAMAGE alone gives WEAPON, and HEAL alone gives ARMOR. DAMAGE plus SHIELD, or
        // no effects at all, falls through to ACCESSORY.
        return when {
            hasOffensive && !hasDefensive -> EquipmentSlot.WEAPON
            hasDefensive && !hasOffensive -> EquipmentSlot.ARMOR
            else -> EquipmentSlot.ACCESSORY
        }
    }

    /**
     * 使用物品
     *
     * 消耗品：应用 effects 列表的效果（修为、悟性、寿元、气血、灵力、属性等）
     * 技能：学习技能（通过 ItemRepository.learnSkill() → PlayerSkill）
     * 功法：学习功法（通过 ItemRepository.learnTechnique() → PlayerTechnique）
     * 材料包：随机获得若干材料
     * 状态Buff：写入角色 activeBuffsJson
     */
    fun useItem(item: Item) {
        // Branch order decides the action. The skill test runs first, so an item that passes both
        // the skill and technique tests is learned as a skill. A MATERIAL that is not a manual
        // reaches else and does nothing.
        when {
            // 学技能
            item.type == ItemType.SKILL || isSkillManual(item) -> {
                // The character is read inside the coroutine because the repository call suspends.
                // With no active character, nothing happens.
                viewModelScope.launch {
                    val activeChar = cultivatorRepository.getActiveCultivator() ?: return@launch
                    learnSkillManual(activeChar, item)
                }
            }
            // 学功法
            item.type == ItemType.TECHNIQUE || isTechniqueManual(item) -> {
                viewModelScope.launch {
                    val activeChar = cultivatorRepository.getActiveCultivator() ?: return@launch
                    learnTechniqueManual(activeChar, item)
                }
            }
            // 消耗品：直接应用效果到角色
            item.type == ItemType.CONSUMABLE -> {
                viewModelScope.launch {
                    // Declared var because each applied effect replaces it with a modified copy.
                    // Only the final copy is saved.
                    var activeChar = cultivatorRepository.getActiveCultivator() ?: return@launch
                // Material packs skip the pill cap and the effect pipeline completely.
                if (item.consumableType == com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType.MATERIAL_PACK) {
                    // 材料包：生成随机材料物品而非多个消耗品
                    val effect = item.effects.firstOrNull()
                    // The pack size comes from the first effect's "count" parameter and defaults
                    // to 3. Example: count 5 gives up to 5 materials, fewer if the filtered pool
                    // is smaller.
                    val materialCount = (effect?.params?.get("count") as? Number)?.toInt() ?: 3
                    // Only COMMON and SPIRIT ranks qualify. Shuffling and then take gives distinct
                    // entries, so one pack never yields the same material twice.
                    val pool = com.bravalin.insaitjoyball.zhutian.preset.MaterialPool.allMaterials
                        .filter { it.rank == com.bravalin.insaitjoyball.zhutian.data.model.Quality.COMMON || it.rank == com.bravalin.insaitjoyball.zhutian.data.model.Quality.SPIRIT }
                        .shuffled()
                        .take(materialCount)
                    val addedNames = mutableListOf<String>()
                    for (matDef in pool) {
                        // When a MATERIAL definition with the same name already exists, one unit
                        // of it is added. Otherwise a new Item is registered through
                        // InventoryRepository.
                        val matItem = itemRepository.getItemByNameAndCategory(matDef.name, ItemCategory.MATERIAL)
                        if (matItem != null) {
                            itemRepository.addItemToInventory(activeChar.id, matItem.id, 1)
                        } else {
                            // 注册新材料并加入背包
                            inventoryRepository.addItem(activeChar.id, Item(
                                name = matDef.name,
                                type = ItemType.MATERIAL,
                                quantity = 1,
                                quality = matDef.rank,
                                description = matDef.description,
                                element = matDef.element,
                                materialType = matDef.type
                            ))
                        }
                        // The name is recorded in both branches, so the result text lists every
                        // material granted.
                        addedNames.add(matDef.name)
                    }
                    // The pack is removed only after every material has been added.
                    itemRepository.removeItemFromInventory(item.id, 1)
                    // Names are joined with the Chinese enumeration comma for the result message.
                    useResult.value = "打开${item.name}，获得：${addedNames.joinToString("、")}"
                    loadActiveInventory()
                } else {
                // 从 effects 列表应用消耗品效果
                val isPill = item.consumableType == ConsumableType.PILL
                // The cap of 5 pills per day is checked first. The counter itself only goes up
                // after a successful use further down.
                if (isPill) {
                    // The date key uses the device's default locale, and the increment below uses
                    // the same format.
                    val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date())
                    val usedToday = prefs.getInt("pill_uses_$today", 0)
                    if (usedToday >= 5) {
                        error.value = "今日丹药服用次数已达上限（5/5），请明日再来"
                        return@launch
                    }
                }


                // An exp pill is refused when exp is already at the cap. This triggers if any of
                // the item's effects is an exp gain, even when other effects are present.
                if (item.effects.any { it.type == EffectType.CONSUME_GAIN_CULTIVATION_EXP }
                    && activeChar.cultivationProgress.cultivationExp >= activeChar.cultivationProgress.expCap) {
                    error.value = "修为已满，服用修为丹药无法获得收益，请先突破后再使用"
                    return@launch
                }
                // all() is true on an empty list, so an item with no effects used at full HP gets
                // this message before the empty-effects check below.
                if (item.effects.all { it.type == EffectType.HEAL } && activeChar.hp >= activeChar.maxHp) {
                    error.value = "气血已满，无需使用恢复丹药"
                    return@launch
                }

                // 直接从 effects 列表应用效果
                val effects = item.effects
                // Returns before anything is saved or removed, so the item stays in the backpack.
                if (effects.isEmpty()) {
                    error.value = item.name + "暂未配置可生效的使用效果，未消耗。"
                    return@launch
                }

                // This list is both the result text and the success marker: it must be non-empty
                // for the item to be consumed.
                val effectDescriptions = mutableListOf<String>()

                // Effects are applied in list order, and each reads the running copy. For example,
                // two HEAL effects stack on top of each other's result.
                for (eff in effects) {
                    when (eff.type) {
                        EffectType.CONSUME_GAIN_CULTIVATION_EXP -> {
                            // A positive "flatExp" (or "value") wins over the rate. Example:
                            // expCap 1000 with expRate 0.1 gives 100, and expRate 0.0005 rounds to
                            // 0 and is raised to 1. The gain is clamped to the cap, but the
                            // message shows the unclamped amount.
                            val flatExp = ((eff.params?.get("flatExp") ?: eff.params?.get("value")) as? Number)?.toInt() ?: 0
                            val expRate = (eff.params?.get("expRate") as? Number)?.toDouble() ?: 0.0
                            val exp = if (flatExp > 0) flatExp else (activeChar.cultivationProgress.expCap * expRate).toInt().coerceAtLeast(1)
                            activeChar = activeChar.copy(
                                cultivationProgress = activeChar.cultivationProgress.copy(
                                    cultivationExp = minOf(activeChar.cultivationProgress.cultivationExp + exp, activeChar.cultivationProgress.expCap)
                                )
                            )
                            effectDescriptions.add("修为 +${exp}")
                        }
                        EffectType.CONSUME_GAIN_COMPREHENSION -> {
                            // Insight falls back to "value" and the total is capped at 100.
                            // Example: 95 + 10 stores 100, while the message still shows +10.
                            val insight = ((eff.params?.get("insight") ?: eff.params?.get("value")) as? Number)?.toInt() ?: 0
                            activeChar = activeChar.copy(
                                cultivationProgress = activeChar.cultivationProgress.copy(
                                    comprehensionInsight = (activeChar.cultivationProgress.comprehensionInsight + insight).coerceAtMost(100)
                                )
                            )
                            effectDescriptions.add("悟性+${insight}")
                        }
                        EffectType.CONSUME_GAIN_LIFESPAN -> {
                            // Lifespan is added with no upper bound, and a missing parameter adds
                            // 0.
                            val years = ((eff.params?.get("years") ?: eff.params?.get("value")) as? Number)?.toInt() ?: 0
                            activeChar = activeChar.copy(lifespan = activeChar.lifespan + years)
                            effectDescriptions.add("寿元 +${years}")
                        }
                        EffectType.CONSUME_ADD_BUFF -> {
                            // An explicit "buffName" wins; otherwise the "buffId" is translated,
                            // with an empty string passed when it is missing.
                            val buffName = (eff.params?.get("buffName") as? String)
                                ?: buffIdToChinese((eff.params?.get("buffId") as? String) ?: "")
                            // Buff duration defaults to 3 rounds when no "duration" parameter is
                            // given.
                            val duration = (eff.params?.get("duration") as? Number)?.toInt() ?: 3
                            val existingJson = activeChar.activeBuffsJson
                            // Existing buffs are parsed as a list of maps. A null or unreadable
                            // string yields a new empty list, and the new buff is appended to it.
                            @Suppress("UNCHECKED_CAST")
                            val buffList: MutableList<Map<String, Any>> = try {
                                (JsonHelper.gson.fromJson(existingJson, object : com.google.gson.reflect.TypeToken<MutableList<Map<String, Any>>>() {}.type) as? MutableList<Map<String, Any>>)
                            } catch (e: Exception) { null } ?: mutableListOf()
                            // The new entry keeps the effect type name and raw params so that
                            // later readers of activeBuffsJson can apply it.
                            buffList.add(mapOf(
                                "name" to buffName,
                                "duration" to duration,
                                "effectType" to eff.type.name,
                                "params" to (eff.params ?: emptyMap<String, Any?>()),
                                "source" to item.name
                            ))
                            // The whole list is written back as JSON on the copy. Nothing is
                            // persisted until the save further down.
                            val newJson = JsonHelper.gson.toJson(buffList)
                            activeChar = activeChar.copy(activeBuffsJson = newJson)
                            effectDescriptions.add("获得「${buffName}」持续${duration}回合")
                        }
                        // In "percent" mode, "value" is read as a rate; otherwise it is read as a
                        // flat amount. "amount", "percent" and "healRate" are read in either mode.
                        EffectType.HEAL -> {
                            val mode = eff.params?.get("mode") as? String ?: ""
                            val amount = (eff.params?.get("amount")
                                ?: (eff.params?.get("value") as? Number)?.takeIf { mode != "percent" }) as? Number
                            var heal = amount?.toInt() ?: 0
                            val healRate = (eff.params?.get("percent") ?: eff.params?.get("healRate")
                                ?: (eff.params?.get("value") as? Number)?.takeIf { mode == "percent" }) as? Number
                            val healRateD = healRate?.toDouble() ?: 0.0
                            // A positive rate overrides any flat amount. Example: maxHp 500 and
                            // percent 0.2 heal 100.
                            if (healRateD > 0) {
                                heal = (activeChar.maxHp * healRateD).toInt()
                            }

                            // A heal of 0 adds no description. If it was the only effect, the item
                            // is not consumed.
                            if (heal > 0) {
                            // HP is clamped to maxHp, but the message shows the full heal amount.
                            val newHp = (activeChar.hp + heal).coerceAtMost(activeChar.maxHp)
                            activeChar = activeChar.copy(hp = newHp)
                            effectDescriptions.add("气血+${heal}")
                            }
                        }
                        EffectType.CONSUME_STAT_MODIFIER -> {
                            // Unknown stat names read 0 and match no branch in the update below,
                            // but still add a description.
                            val stat = eff.params?.get("stat") as? String ?: ""
                            val value = (eff.params?.get("value") as? Number)?.toDouble() ?: 0.0
                            val modType = eff.params?.get("modType") as? String ?: ""
                            val attrs = activeChar.attributes
                            // 读取当前属性值
                            val currentValue = when (stat) {
                                "willpower" -> attrs.willpower
                                "spirit" -> attrs.spirit
                                "wisdom" -> attrs.wisdom
                                "speed" -> attrs.speed
                                "vitality" -> attrs.vitality
                                else -> 0
                            }
                            // 支持百分比加成：value=0.05 表示加 5%
                            val bonus = if (modType == "percent") {
                                (currentValue * value).toInt().coerceAtLeast(1)
                            } else {
                                // In flat mode the value is truncated, so 2.9 adds 2.
                                value.toInt()
                            }
                            when (stat) {
                                "willpower" -> activeChar = activeChar.copy(attributes = attrs.copy(willpower = attrs.willpower + bonus))
                                "spirit" -> activeChar = activeChar.copy(attributes = attrs.copy(spirit = attrs.spirit + bonus))
                                "wisdom" -> activeChar = activeChar.copy(attributes = attrs.copy(wisdom = attrs.wisdom + bonus))
                                "speed" -> activeChar = activeChar.copy(attributes = attrs.copy(speed = attrs.speed + bonus))
                                "vitality" -> activeChar = activeChar.copy(attributes = attrs.copy(vitality = attrs.vitality + bonus))
                            }
                            // The message uses the raw stat key. In percent mode it shows the rate
                            // times 100 rather than the actual bonus.
                            effectDescriptions.add("${stat}" + if (modType == "percent") "+${(value * 100).toInt()}%" else "+${bonus}")
                        }
                        EffectType.MANA_REGEN -> {
                            // Without an "amount", MP is derived from the quality order. Example:
                            // order 2 gives 2 * 60 + 40 = 160. The result is clamped to maxMp.
                            val mp = (eff.params?.get("amount") as? Number)?.toInt()
                                ?: (item.quality.order * 60 + 40)
                            val newMp = (activeChar.mp + mp).coerceAtMost(activeChar.maxMp)
                            activeChar = activeChar.copy(mp = newMp)
                            effectDescriptions.add("灵力+${mp}")
                        }
                        // Buff类效果：写入角色 activeBuffsJson
                        EffectType.RETREAT_CULTIVATION_BONUS,
                        EffectType.RETREAT_COMPREHENSION_BONUS,
                        EffectType.BREAKTHROUGH_CHANCE_BONUS,
                        EffectType.STAT_MODIFIER,
                        EffectType.CRITICAL,
                        EffectType.ELEMENT_DAMAGE_BONUS,
                        EffectType.SHIELD,
                        EffectType.DAMAGE_REDUCTION,
                        EffectType.DISPEL,
                        EffectType.BONUS_DAMAGE -> {
                            // These effect types are not applied now. They are stored as timed
                            // buffs named after the item, with a default duration of 3.
                            val duration = (eff.params?.get("duration") as? Number)?.toInt() ?: 3
                            val existingJson = activeChar.activeBuffsJson
                            // Same parse-or-new-list handling as for CONSUME_ADD_BUFF above.
                            @Suppress("UNCHECKED_CAST")
                            val buffList: MutableList<Map<String, Any>> = try {
                                (JsonHelper.gson.fromJson(existingJson, object : com.google.gson.reflect.TypeToken<MutableList<Map<String, Any>>>() {}.type) as? MutableList<Map<String, Any>>)
                            } catch (e: Exception) { null } ?: mutableListOf()
                            // The buff name and the source are both the item name here, unlike
                            // CONSUME_ADD_BUFF.
                            buffList.add(mapOf(
                                "name" to item.name,
                                "duration" to duration,
                                "effectType" to eff.type.name,
                                "params" to (eff.params ?: emptyMap<String, Any?>()),
                                "source" to item.name
                            ))
                            val newJson = JsonHelper.gson.toJson(buffList)
                            activeChar = activeChar.copy(activeBuffsJson = newJson)
                            effectDescriptions.add("获得「${item.name}」增益，持续${duration}回合")
                        }
                        else -> {}
                    }
                }
                // Reached when no effect type matched a branch or every heal came to 0. The
                // character is not saved and the item is not removed.
                if (effectDescriptions.isEmpty()) {
                    error.value = item.name + "效果执行异常，未消耗。"
                    return@launch
                }

                // The character is saved before the item is removed, then the pill counter is
                // raised.
                cultivatorRepository.saveCultivator(activeChar)
                // 通过 ItemRepository 从 PlayerInventory 移除消耗品
                itemRepository.removeItemFromInventory(item.id, 1)
                // The date and count are read again here, and the counter is raised by exactly
                // one.
                if (isPill) {
                    val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date())
                    val usedToday = prefs.getInt("pill_uses_$today", 0)
                    prefs.edit().putInt("pill_uses_$today", usedToday + 1).apply()
                }
                // Descriptions are joined with the Chinese full stop to form the result message.
                useResult.value = if (effectDescriptions.isNotEmpty()) effectDescriptions.joinToString("。") else "使用${item.name}"

                // Reloads so the lower quantity, or the removed row, shows up in the list.
                loadActiveInventory()
                }
            }
            }
            // 其他类型（材料等）不可使用
            else -> {
                // Leaves the function with no message for item types that cannot be used.
                return
            }
        }
    }

    // ========== 功法/技能学习 ==========

    /**
     * 学习功法秘籍
     *
     * 职责：
     * 1. 验证境界是否满足
     * 2. 验证槽位是否已满（6）
     * 3. 验证功法定义数据是否存在
     * 4. 验证是否已学过
     * 5. 通过 ItemRepository.learnTechnique() 写入 PlayerTechnique
     * 6. 从 PlayerInventory 移除秘籍
     */
    private suspend fun learnTechniqueManual(state: Cultivator, item: Item) {
        // Checks run in order: technique data, realm, slot count, stored definition, duplicate.
        // Removal happens only at the end, so any failed check keeps the manual.
        val technique = item.techniqueData
        if (technique == null) {
            error.value = item.name + "未记录功法内容，无法学习。"
            return
        }
        // Realms are compared by their order value; a higher required order than the character's
        // blocks learning.
        if (technique.requiredRealm.order > state.realm.order) {
            error.value = "境界不足，需要${technique.requiredRealm.label}才能学习${technique.name}。秘籍已保留在背包。"
            return
        }
        // The current technique list is loaded once and used for both the cap check and the
        // duplicate check.
        val currentTechniques = itemRepository.getCombinedTechniqueModels(state)
        if (currentTechniques.size >= MAX_TECHNIQUES) {
            error.value = "功法已满（6/6），请先遗忘一部功法。秘籍已保留在背包。"
            return
        }
        // The technique id is the definition id set in toItem, so this confirms that the
        // definition exists in the database.
        val dbTechnique = itemRepository.getItemById(technique.id)
        if (dbTechnique == null) {
            error.value = "未找到功法${technique.name}的定义数据。"
            return
        }
        // Matching on either id or name blocks a relearn even when two definitions share a name.
        if (currentTechniques.any { it.id == technique.id || it.name == technique.name }) {
            error.value = "已学会${technique.name}，无需重复学习。秘籍已保留在背包。"
            return
        }

        // Learning is written first and the manual removed second. The reload then shows the
        // reduced stack.
        itemRepository.learnTechnique(state.id, technique.id)
        itemRepository.removeItemFromInventory(item.id, 1)
        useResult.value = "学习成功：${technique.name}"
        loadActiveInventory()
    }

    /**
     * An item with technique data counts, as does a MATERIAL whose material type is GONGFA_MANUAL
     * or MANUAL.
     */
    private fun isTechniqueManual(item: Item): Boolean {
        return item.techniqueData != null ||
            (item.type == ItemType.MATERIAL && (item.materialType == MaterialType.GONGFA_MANUAL || item.materialType == MaterialType.MANUAL))
    }

    /**
     * An item with skill data counts, as does a MATERIAL whose material type is SKILL_MANUAL.
     * useItem checks this before the technique test.
     */
    private fun isSkillManual(item: Item): Boolean {
        return item.skillData != null ||
            (item.type == ItemType.MATERIAL && item.materialType == MaterialType.SKILL_MANUAL)
    }

    /**
     * 学习技能秘籍 — 通过 ItemRepository.learnSkill() 写入 PlayerSkill
     *
     * 职责：
     * 1. 验证槽位是否已满（角色 maxSkills）
     * 2. 验证是否已学过
     * 3. 通过 ItemRepository.learnSkill() 写入 PlayerSkill
     * 4. 从 PlayerInventory 移除秘籍
     */
    private suspend fun learnSkillManual(state: Cultivator, item: Item) {
        // Without skill data nothing changes. For MATERIAL manuals, toItem only builds skill data
        // for the SKILL category.
        val skill = item.skillData
        if (skill == null) {
            error.value = "${item.name} 没有技能数据，无法学习"
            return
        }
        val currentSkills = itemRepository.getCombinedSkillModels(state)
        // The cap is the character's maxSkills. Example: 4 learned with maxSkills 4 is refused.
        if (currentSkills.size >= state.maxSkills) {
            error.value = "技能已满（${currentSkills.size}/${state.maxSkills}），无法继续学习"
            return
        }
        // Duplicates are matched by id or name, as with techniques.
        if (currentSkills.any { it.id == skill.id || it.name == skill.name }) {
            error.value = "已学过《${skill.name}》，不可重复学习"
            return
        }

        // The skill is learned before the manual is removed, mirroring learnTechniqueManual.
        itemRepository.learnSkill(state.id, skill.id)
        itemRepository.removeItemFromInventory(item.id, 1)
        useResult.value = "成功学会《${skill.name}》"
        loadActiveInventory()
    }

    /**
     * 丢弃物品
     *
     * 通过 ItemRepository 从 PlayerInventory 移除
     */
    fun discardItem(item: Item) {
        // The whole stack is removed by passing the current quantity. No active character is
        // needed because the id is the row id.
        viewModelScope.launch {
            itemRepository.removeItemFromInventory(item.id, item.quantity)
            loadActiveInventory()
        }
    }

    /**
     * 卸下指定槽位的装备
     *
     * 通过 InventoryRepository.unequipItem() → PlayerInventory.equippedSlot=null
     */
    fun unequip(slot: EquipmentSlot) {
        // The slot is cleared for the active character only; with no active character, nothing
        // happens.
        viewModelScope.launch {
            val activeChar = cultivatorRepository.getActiveCultivator() ?: return@launch
            inventoryRepository.unequipItem(activeChar.id, slot)
            loadActiveInventory()
        }
    }

    /**
     * 获取今日仙缘降临已使用次数
     * @return 今日已使用次数
     */
    fun getElixirAdUsedToday(): Int {
        // The ad counter key uses the US locale date, the same format refillElixirByAd uses for
        // its ad key.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
            .format(java.util.Date())
        return adPrefs.getInt("elixir_ad_$today", 0)
    }

    /**
     * 获取仙缘降临剩余可用次数
     */
    fun getElixirAdRemaining(): Int {
        val used = getElixirAdUsedToday()
        // Two ad refills per day. Example: 1 used leaves 1, and any count above 2 still reports 0.
        return (2 - used).coerceAtLeast(0)
    }

    /**
     * 仙缘降临：通过广告激励为丹药获取增加服用次数
     * @return 是否发放成功（false表示今日次数已用完）
     */
    fun refillElixirByAd(): Boolean {
        // The ad count is read under today's key and checked against the daily limit of 2 before
        // anything is written.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val adUsedToday = adPrefs.getInt("elixir_ad_$today", 0)
        if (adUsedToday >= 2) return false

        // 降低今日丹药使用计数（等同于+2次）
        val pillUsesKey = "pill_uses_${java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date())}"
        // Today's pill count drops by 2, floored at 0. Example: 5 becomes 3, and 1 becomes 0, so
        // unused credit is not banked.
        val currentUses = prefs.getInt(pillUsesKey, 0)
        prefs.edit().putInt(pillUsesKey, (currentUses - 2).coerceAtLeast(0)).apply()

        // 今日广告使用次数 +1
        adPrefs.edit().putInt("elixir_ad_$today", adUsedToday + 1).apply()
        // Logged only after both counters have been written.
        Log.d("InventoryVM", "仙缘降临！丹药服用次数+2")
        return true
    }

    // ========== PlayerInventory → ItemDefinition → Item 映射 ==========

    /**
     * 从 PlayerInventory + ItemDefinition 构建 UI Item 模型
     *
     * 优先级：PlayerInventory 装备槽位 > ItemDefinition 默认值
     */
    private suspend fun toItem(inv: PlayerInventory, def: ItemDefinition): Item {
        // ItemDefinition.category → ItemType
        val itemType = when (def.category) {
            // Categories map one to one to UI types, except BUFF_TEMPLATE, which becomes MATERIAL
            // and so cannot be used unless it is a manual.
            ItemCategory.EQUIPMENT -> ItemType.ARTIFACT
            ItemCategory.CONSUMABLE -> ItemType.CONSUMABLE
            ItemCategory.MATERIAL -> ItemType.MATERIAL
            ItemCategory.SKILL -> ItemType.SKILL
            ItemCategory.TECHNIQUE -> ItemType.TECHNIQUE
            ItemCategory.BUFF_TEMPLATE -> ItemType.MATERIAL
        }

        val quality = def.quality
        val description = def.description

        // The id is the PlayerInventory row id, not the definition id. Removal, equipping and
        // discarding all act on this row.
        return Item(
            id = inv.id,
            name = def.name,
            type = itemType,
            quantity = inv.quantity,
            quality = quality,
            description = description,
            slot = inv.equippedSlot ?: def.slot,  // 优先使用背包中的装备槽位
            element = def.element,
            consumableType = when {
                // A consumable's subType chooses its kind. A null or unknown subType falls back to
                // PILL and so counts against the daily cap.
                def.category == ItemCategory.CONSUMABLE && def.subType == "PILL" -> ConsumableType.PILL
                def.category == ItemCategory.CONSUMABLE && def.subType == "TALISMAN" -> ConsumableType.TALISMAN
                def.category == ItemCategory.CONSUMABLE && def.subType == "MATERIAL_PACK" -> ConsumableType.MATERIAL_PACK
                def.category == ItemCategory.CONSUMABLE -> ConsumableType.PILL
                else -> null
            },
            materialType = when {
                // Material subTypes map by exact name. SKILL and TECHNIQUE categories are labelled
                // as manuals, and every other combination gets null.
                def.category == ItemCategory.MATERIAL && def.subType == "HERB" -> MaterialType.HERB
                def.category == ItemCategory.MATERIAL && def.subType == "ORE" -> MaterialType.ORE
                def.category == ItemCategory.MATERIAL && def.subType == "MONSTER" -> MaterialType.MONSTER
                def.category == ItemCategory.MATERIAL && def.subType == "TCDB" -> MaterialType.TCDB
                def.category == ItemCategory.MATERIAL && def.subType == "AUX" -> MaterialType.AUX
                def.category == ItemCategory.MATERIAL && def.subType == "GONGFA_MANUAL" -> MaterialType.GONGFA_MANUAL
                def.category == ItemCategory.MATERIAL && def.subType == "SKILL_MANUAL" -> MaterialType.SKILL_MANUAL
                def.category == ItemCategory.MATERIAL && def.subType == "MANUAL" -> MaterialType.MANUAL
                def.category == ItemCategory.SKILL -> MaterialType.SKILL_MANUAL
                def.category == ItemCategory.TECHNIQUE -> MaterialType.GONGFA_MANUAL
                else -> null
            },
            effects = def.effects,
            skillData = if (def.category == ItemCategory.SKILL) {
                // Skill data uses the definition id. A null element defaults to FIRE, and a
                // missing mana cost or cooldown defaults to 0.
                val grade = toSkillGrade(def)
                com.bravalin.insaitjoyball.zhutian.data.model.Skill(
                    id = def.id,
                    name = def.name,
                    element = def.element ?: com.bravalin.insaitjoyball.zhutian.data.model.ElementType.FIRE,
                    grade = grade,
                    manaCost = def.manaCost ?: 0,
                    cooldown = def.cooldown ?: 0,
                    description = def.description,
                    effects = def.effects
                )
            } else null,
            techniqueData = if (def.category == ItemCategory.TECHNIQUE) {
                // Technique data takes its required realm from the definition, and a null element
                // defaults to WOOD.
                val grade = toSkillGrade(def)
                com.bravalin.insaitjoyball.zhutian.data.model.Technique(
                    id = def.id,
                    name = def.name,
                    grade = grade,
                    element = def.element ?: com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WOOD,
                    requiredRealm = def.realm,
                    description = def.description,
                    effects = def.effects
                )
            } else null
        )
    }

    /**
     * 从 ItemDefinition 的 subType/quality 字段反推 SkillGrade
     */
    private fun toSkillGrade(def: ItemDefinition): SkillGrade {
        // 优先通过 subType 精确匹配 SkillGrade 的名称或标签
        val fromSubType = def.subType?.let { st ->
            SkillGrade.entries.find { it.name == st || it.label == st }
        }
        // A subType equal to a grade's enum name or label wins over the quality mapping.
        if (fromSubType != null) return fromSubType

        // 否则通过 quality 映射
        return when (def.quality) {
            // Quality pairs collapse onto low grades: COMMON and SPIRIT give YELLOW_LOW, MYSTIC
            // and TRUE give MYSTIC_LOW, and each higher quality has its own low grade.
            Quality.COMMON -> SkillGrade.YELLOW_LOW
            Quality.SPIRIT -> SkillGrade.YELLOW_LOW
            Quality.MYSTIC -> SkillGrade.MYSTIC_LOW
            Quality.TRUE -> SkillGrade.MYSTIC_LOW
            Quality.EARTH -> SkillGrade.EARTH_LOW
            Quality.HEAVEN -> SkillGrade.HEAVEN_LOW
            Quality.IMMORTAL -> SkillGrade.IMMORTAL_LOW
            Quality.DIVINE -> SkillGrade.DIVINE_LOW
        }
    }
}
