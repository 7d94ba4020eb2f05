/*
 * Backs a test editor for the active cultivator and for adding items to its bag. On creation it
 * copies the cultivator's fields into GMEditorState, mostly as text, and the screen's update and
 * set calls replace one field at a time through edit. saveCharacter parses that text against a
 * fresh copy of the cultivator, keeping any field that fails to parse, and saves it. addItemToBag
 * validates the name and quantity, then adds the item. Both report their outcome through message.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.launch

/**
 * GM测试台：编辑当前角色并向背包添加任意物品。字段以文本形式保存在 GMEditorState，
 * 保存时才解析；无法解析的字段保留角色原值。
 */
class GMViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories share one database instance, and the inventory repository also gets the
     * cultivator DAO and the database itself.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)

    /**
     * Holds editor defaults until the init coroutine replaces them. If there is no active
     * cultivator, the defaults stay.
     */
    val state = MutableLiveData(GMEditorState())
    val message = MutableLiveData<String?>()

    init {
        viewModelScope.launch {
            // With no active cultivator the editor keeps its defaults. saveCharacter then reports
            // that no character was found instead of saving.
            val c = cultivatorRepository.getActiveCultivator() ?: return@launch
            val a = c.attributes
            val p = c.cultivationProgress
            // Numbers are turned into strings so the screen can edit them as free text. Realm and
            // stage stay typed because they are picked from fixed values.
            state.value = GMEditorState(
                name = c.name, realm = c.realm, stage = c.realmStage,
                age = "${c.age}", lifespan = "${c.lifespan}",
                hp = "${c.hp}", maxHp = "${c.maxHp}", mp = "${c.mp}", maxMp = "${c.maxMp}",
                spiritStones = "${c.spiritStones}", maxSkills = "${c.maxSkills}",
                cultivationExp = "${p.cultivationExp}", expCap = "${p.expCap}",
                comprehensionInsight = "${p.comprehensionInsight}", breakthroughFailures = "${p.breakthroughFailures}",
                deviationRisk = "${p.deviationRisk}",
                vitality = "${a.vitality}", spirit = "${a.spirit}", wisdom = "${a.wisdom}",
                speed = "${a.speed}", willpower = "${a.willpower}",
                critRate = "${a.critRate}", critDamage = "${a.critDamage}",
                damageReduction = "${a.damageReduction}", flatDamageReduction = "${a.flatDamageReduction}",
                hitRate = "${a.hitRate}", dodgeRate = "${a.dodgeRate}", combatPower = "${a.combatPower}"
            )
        }
    }

    /**
     * Every update funnels through here: it applies the copy to the current state, or to a default
     * state if none exists, and posts the result. The assignment uses setValue, so calls must come
     * from the main thread.
     */
    private fun edit(change: GMEditorState.() -> GMEditorState) {
        state.value = (state.value ?: GMEditorState()).change()
    }

    fun updateName(v: String) = edit { copy(name = v) }
    fun updateRealm(v: RealmType) = edit { copy(realm = v) }
    fun updateStage(v: RealmStage) = edit { copy(stage = v) }
    fun updateAge(v: String) = edit { copy(age = v) }
    fun updateLifespan(v: String) = edit { copy(lifespan = v) }
    fun updateHp(v: String) = edit { copy(hp = v) }
    fun updateMaxHp(v: String) = edit { copy(maxHp = v) }
    fun updateMp(v: String) = edit { copy(mp = v) }
    fun updateMaxMp(v: String) = edit { copy(maxMp = v) }
    fun updateSpiritStones(v: String) = edit { copy(spiritStones = v) }
    fun updateMaxSkills(v: String) = edit { copy(maxSkills = v) }
    fun updateCultivationExp(v: String) = edit { copy(cultivationExp = v) }
    fun updateExpCap(v: String) = edit { copy(expCap = v) }
    fun updateComprehensionInsight(v: String) = edit { copy(comprehensionInsight = v) }
    fun updateBreakthroughFailures(v: String) = edit { copy(breakthroughFailures = v) }
    fun updateDeviationRisk(v: String) = edit { copy(deviationRisk = v) }
    fun updateVitality(v: String) = edit { copy(vitality = v) }
    fun updateSpirit(v: String) = edit { copy(spirit = v) }
    fun updateWisdom(v: String) = edit { copy(wisdom = v) }
    fun updateSpeed(v: String) = edit { copy(speed = v) }
    fun updateWillpower(v: String) = edit { copy(willpower = v) }
    fun updateCritRate(v: String) = edit { copy(critRate = v) }
    fun updateCritDamage(v: String) = edit { copy(critDamage = v) }
    fun updateDamageReduction(v: String) = edit { copy(damageReduction = v) }
    fun updateFlatDamageReduction(v: String) = edit { copy(flatDamageReduction = v) }
    fun updateHitRate(v: String) = edit { copy(hitRate = v) }
    fun updateDodgeRate(v: String) = edit { copy(dodgeRate = v) }
    fun updateCombatPower(v: String) = edit { copy(combatPower = v) }

    fun setItemName(v: String) = edit { copy(itemName = v) }
    fun setItemQuantity(v: String) = edit { copy(itemQuantity = v) }
    fun setItemDescription(v: String) = edit { copy(itemDescription = v) }
    fun setItemType(v: ItemType) = edit { copy(itemType = v) }
    fun setItemQuality(v: Quality) = edit { copy(itemQuality = v) }
    fun setConsumableType(v: ConsumableType) = edit { copy(consumableType = v) }
    fun setMaterialType(v: MaterialType) = edit { copy(materialType = v) }
    fun setEquipmentSlot(v: EquipmentSlot) = edit { copy(equipmentSlot = v) }

    fun clearMessage() { message.value = null }

    /** 把编辑后的属性写入当前角色存档 */
    fun saveCharacter() {
        // The editor state is captured before launching, so edits made after pressing save are not
        // part of this save.
        val s = state.value ?: return
        viewModelScope.launch {
            // The cultivator is fetched again at save time, so fields the editor does not expose
            // come from the current save, not from the copy loaded at init.
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) { message.value = "未找到角色"; return@launch }
            val a = c.attributes
            val p = c.cultivationProgress
            // Each text field falls back to the stored value when it does not parse. For example,
            // an age of "abc" or "" keeps c.age, a crit rate of "0.25" becomes 0.25, and a blank
            // name keeps the old name. Realm and stage are always written.
            val edited: Cultivator = c.copy(
                name = s.name.ifBlank { c.name },
                realm = s.realm, realmStage = s.stage,
                age = s.age.toIntOrNull() ?: c.age,
                lifespan = s.lifespan.toIntOrNull() ?: c.lifespan,
                hp = s.hp.toIntOrNull() ?: c.hp, maxHp = s.maxHp.toIntOrNull() ?: c.maxHp,
                mp = s.mp.toIntOrNull() ?: c.mp, maxMp = s.maxMp.toIntOrNull() ?: c.maxMp,
                spiritStones = s.spiritStones.toLongOrNull() ?: c.spiritStones,
                maxSkills = s.maxSkills.toIntOrNull() ?: c.maxSkills,
                cultivationProgress = p.copy(
                    cultivationExp = s.cultivationExp.toLongOrNull() ?: p.cultivationExp,
                    expCap = s.expCap.toLongOrNull() ?: p.expCap,
                    comprehensionInsight = s.comprehensionInsight.toIntOrNull() ?: p.comprehensionInsight,
                    breakthroughFailures = s.breakthroughFailures.toIntOrNull() ?: p.breakthroughFailures,
                    deviationRisk = s.deviationRisk.toIntOrNull() ?: p.deviationRisk
                ),
                attributes = a.copy(
                    vitality = s.vitality.toIntOrNull() ?: a.vitality,
                    spirit = s.spirit.toIntOrNull() ?: a.spirit,
                    wisdom = s.wisdom.toIntOrNull() ?: a.wisdom,
                    speed = s.speed.toIntOrNull() ?: a.speed,
                    willpower = s.willpower.toIntOrNull() ?: a.willpower,
                    critRate = s.critRate.toDoubleOrNull() ?: a.critRate,
                    critDamage = s.critDamage.toDoubleOrNull() ?: a.critDamage,
                    damageReduction = s.damageReduction.toDoubleOrNull() ?: a.damageReduction,
                    flatDamageReduction = s.flatDamageReduction.toIntOrNull() ?: a.flatDamageReduction,
                    hitRate = s.hitRate.toDoubleOrNull() ?: a.hitRate,
                    dodgeRate = s.dodgeRate.toDoubleOrNull() ?: a.dodgeRate,
                    combatPower = s.combatPower.toIntOrNull() ?: a.combatPower
                )
            )
            // The message is set only after saveCultivator returns, so a failure thrown there
            // leaves the message unchanged.
            cultivatorRepository.saveCultivator(edited)
            message.value = "已保存角色属性"
        }
    }

    /** 按编辑器中的物品字段向当前角色背包添加物品 */
    fun addItemToBag() {
        val s = state.value ?: return
        // Quantity must parse to a positive Int. For example, "0", "-3", "x" and "" all stop here
        // with the invalid-input message before any database work.
        val quantity = s.itemQuantity.toIntOrNull()
        if (s.itemName.isBlank() || quantity == null || quantity <= 0) { message.value = "物品名称或数量无效"; return }
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) { message.value = "未找到角色"; return@launch }
            inventoryRepository.addItem(c.id, Item(
                name = s.itemName, type = s.itemType, quantity = quantity, quality = s.itemQuality,
                description = s.itemDescription,
                slot = if (s.itemType == ItemType.ARTIFACT) s.equipmentSlot else null,
                consumableType = if (s.itemType == ItemType.CONSUMABLE) s.consumableType else null,
                materialType = if (s.itemType == ItemType.MATERIAL) s.materialType else null
            ))
            // Uses the captured name and quantity, so the message matches what was added even if
            // the editor changes meanwhile.
            message.value = "已加入背包：${s.itemName} x$quantity"
        }
    }
}
