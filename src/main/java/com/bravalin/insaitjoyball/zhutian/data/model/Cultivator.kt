/*
 * Holds one cultivator's full state as a data class whose list-like parts (spiritual roots, fates,
 * skills, techniques, buffs) are kept as JSON strings. Two derived getters parse
 * spiritualRootsJson with Gson and store their results in body fields, which are outside the
 * constructor and so are left out of equals, hashCode and copy. Only a successful parse is cached.
 * After spiritualRootsJson is reassigned, both cache fields must be set back to null, or the
 * getters keep returning the old roots.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * 修仙角色数据模型
 *
 * 管理境界、属性、战斗状态、装备和成长进度。
 */
data class Cultivator(
    // 基础信息
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    var title: String? = null,
    val gender: GenderType = GenderType.MALE,
    var origin: String? = null,
    var personality: String? = null,
    var background: String? = null,

    // 境界
    var realm: RealmType = RealmType.LIAN_QI,
    var realmStage: RealmStage = RealmStage.EARLY,

    // 年龄与寿元
    var age: Int = 18,
    var lifespan: Int = 200,
    var closedDoorYearsTotal: Int = 0,

    // 状态
    var status: String = "active",

    // 基础属性 (战斗)
    var hp: Int = 100,
    var maxHp: Int = 100,
    var mp: Int = 80,
    var maxMp: Int = 80,

    // 属性
    var attributes: Attributes = Attributes(),

    // 货币
    var spiritStones: Long = 500L,

    // 技能配额
    var maxSkills: Int = 4,

    // 修炼进度
    var cultivationProgress: CultivationProgress = CultivationProgress(),

    // 灵根 (JSON存储)
    var spiritualRootsJson: String = "[]",

    // 先天命数 (JSON存储)
    var preHeavenFatesJson: String = "[]",

    // 技能槽 (JSON存储) - 角色已学技能列表
    var skillsJson: String = "[]",

    // 功法 (JSON存储) - 角色已学功法列表
    var techniquesJson: String = "[]",

    // 装备
    var equipped: EquippedItems = EquippedItems(),

    // 法宝/消耗品/材料 (JSON)
    @Deprecated("旧背包系统已废弃，使用 player_inventory 表 (via InventoryRepository)")
    var artifactsJson: String = "[]",
    @Deprecated("旧背包系统已废弃，使用 player_inventory 表")
    var consumablesJson: String = "[]",
    @Deprecated("旧背包系统已废弃，使用 player_inventory 表")
    var materialsJson: String = "[]",

    // 活跃增益/减益 (JSON)
    var activeBuffsJson: String = "[]",

    // 时间戳
    var createdAt: Long = System.currentTimeMillis(),
    var updatedAt: Long = System.currentTimeMillis()
) {
    /** 灵根解析结果缓存 */
    var cachedSpiritualRootGrade: SpiritualRootGrade? = null
    /**
     * A null value means not yet computed. A non-null value is returned as-is until it is cleared.
     */
    var cachedSpiritualRootElements: List<ElementType>? = null

    /** 修为值（委托到 cultivationProgress） */
    val cultivationExp: Long get() = cultivationProgress.cultivationExp

    /** 当前境界修为上限（委托到 cultivationProgress.expCap） */
    val cultivationExpToNext: Long get() = cultivationProgress.expCap

    /** 灵根中最高的品级，解析失败或为空时为 PSEUDO */
    val spiritualRootGrade: SpiritualRootGrade
        get() {
            cachedSpiritualRootGrade?.let { return it }
            return try {
                val roots: List<SpiritualRoot> = JsonHelper.gson.fromJson(
                    spiritualRootsJson,
                    object : TypeToken<List<SpiritualRoot>>() {}.type
                ) ?: emptyList()
                // Picks the grade with the smallest gradeOrder, skipping roots whose grade is
                // null. For example, roots graded MUTANT and TRUE give orders 2 and 1, so the
                // result is TRUE. An empty list gives PSEUDO.
                val grade = roots.mapNotNull { it.grade }
                    .minByOrNull { gradeOrder(it) }
                    ?: SpiritualRootGrade.PSEUDO
                cachedSpiritualRootGrade = grade
                grade
            } catch (e: Exception) {
                // Malformed JSON returns PSEUDO without caching, so every later read parses again.
                SpiritualRootGrade.PSEUDO
            }
        }

    /** 各灵根的元素，解析失败时为空列表 */
    val spiritualRootElements: List<ElementType>
        get() {
            cachedSpiritualRootElements?.let { return it }
            return try {
                val roots: List<SpiritualRoot> = JsonHelper.gson.fromJson(
                    spiritualRootsJson,
                    object : TypeToken<List<SpiritualRoot>>() {}.type
                ) ?: emptyList()
                // Keeps one element per root in JSON order, so duplicate elements stay.
                val elements = roots.map { it.element }
                cachedSpiritualRootElements = elements
                elements
            } catch (e: Exception) {
                // Nothing is cached here either, so the parse is retried on the next read.
                emptyList()
            }
        }

    /**
     * A lower number means a better grade, which is what lets minByOrNull find the best grade.
     */
    private fun gradeOrder(grade: SpiritualRootGrade): Int = when (grade) {
        SpiritualRootGrade.HEAVEN -> 0
        SpiritualRootGrade.TRUE -> 1
        SpiritualRootGrade.MUTANT -> 2
        SpiritualRootGrade.PSEUDO -> 3
    }
}
