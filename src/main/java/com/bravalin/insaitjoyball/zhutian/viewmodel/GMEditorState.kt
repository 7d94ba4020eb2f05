/*
 * Holds one immutable snapshot of editable values for a character and for an item to add, with a
 * default for every field so a bare constructor call gives a complete starting form. Numbers are
 * kept as Strings, so parsing them is left to whatever reads this state.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * Being a data class, each edit is made with copy() to produce a new instance. Rate-like fields
 * such as critRate, critDamage and hitRate default to decimal text like "1.5", while counts
 * default to integer text.
 */
data class GMEditorState(
    val name: String = "",
    val realm: RealmType = RealmType.LIAN_QI,
    val stage: RealmStage = RealmStage.EARLY,
    val age: String = "18", val lifespan: String = "200",
    val hp: String = "100", val maxHp: String = "100",
    val mp: String = "80", val maxMp: String = "80",
    val spiritStones: String = "500", val maxSkills: String = "4",
    val cultivationExp: String = "0", val expCap: String = "1000",
    val comprehensionInsight: String = "0", val breakthroughFailures: String = "0",
    val deviationRisk: String = "0",
    val vitality: String = "10", val spirit: String = "10", val wisdom: String = "10",
    val speed: String = "10", val willpower: String = "10",
    val critRate: String = "0.0", val critDamage: String = "1.5",
    val damageReduction: String = "0.0", val flatDamageReduction: String = "0",
    val hitRate: String = "1.0", val dodgeRate: String = "0.0", val combatPower: String = "0",
    val itemName: String = "测试物品", val itemQuantity: String = "1",
    val itemType: ItemType = ItemType.CONSUMABLE,
    val itemQuality: Quality = Quality.SPIRIT,
    val consumableType: ConsumableType = ConsumableType.PILL,
    val materialType: MaterialType = MaterialType.HERB,
    val equipmentSlot: EquipmentSlot = EquipmentSlot.WEAPON,
    val itemDescription: String = "GM测试添加"
)
