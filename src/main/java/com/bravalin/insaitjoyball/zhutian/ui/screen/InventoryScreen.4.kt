package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

// ═══════════════════════════════════════════════
// 三、 工具函数
// ═══════════════════════════════════════════════

private fun qualityColor(q: Quality): Color = when (q) {
    // Every Quality needs a branch here because the `when` has no else, and EARTH and DIVINE both
    // map to gold.
    Quality.COMMON   -> InkColors.inkFaint
    Quality.SPIRIT    -> InkColors.azure
    Quality.MYSTIC  -> InkColors.purple
    Quality.TRUE    -> InkColors.fire
    Quality.EARTH   -> InkColors.gold
    Quality.HEAVEN -> InkColors.cinnabar
    Quality.IMMORTAL  -> InkColors.cinnabarLight
    Quality.DIVINE   -> InkColors.gold
}

/**
 * A missing or non-numeric value shows as 0. The fraction is truncated rather than rounded, so
 * 0.155 becomes 15.
 */
private fun Number?.toPercent(): Int = this?.let { (it.toDouble() * 100).toInt() } ?: 0

/**
 * This `when` has no else branch, so adding an EffectType constant will not compile until it gets
 * a label here.
 */
private fun describeEffect(type: EffectType, params: Map<String, Any?>?): String = when (type) {
    EffectType.STAT_MODIFIER -> {
        // A missing or non-String stat becomes empty, which translateStatName shows as "属性".
        val stat = params?.get("stat") as? String ?: ""
        val value = (params?.get("value") as? Number)?.toDouble() ?: 0.0
        val mod = params?.get("modType") as? String ?: "flat"
        val statName = translateStatName(stat)
        // A "percent" value is a fraction, so 0.2 shows as "+20%". Any other modType prints the
        // Double as is, so 5 shows as "+5.0".
        val valStr = if (mod == "percent") "+${(value * 100).toInt()}%" else "+$value"
        "$statName$valStr"
    }
    EffectType.CRITICAL -> "暴击+${(params?.get("critBonus") as? Number).toPercent()}%"
    EffectType.DAMAGE_REDUCTION -> "减伤+${(params?.get("reductionRate") as? Number).toPercent()}%"
    EffectType.LIFE_STEAL -> "吸血${(params?.get("stealRate") as? Number).toPercent()}%"
    // With no multiplier the label reads "伤害x1.0".
    EffectType.DAMAGE -> "伤害x${(params?.get("multiplier") as? Number)?.toDouble() ?: 1.0}"
    EffectType.DOT_DAMAGE -> "持续伤害"
    EffectType.SHIELD -> "护盾"
    EffectType.HEAL -> "治疗"
    EffectType.REFLECT_DAMAGE -> "反伤"
    EffectType.MANA_DRAIN -> "吸蓝"
    EffectType.MANA_REGEN -> "回蓝"
    EffectType.BONUS_DAMAGE -> "增伤+${(params?.get("bonusRate") as? Number).toPercent()}%"
    EffectType.TRUE_DAMAGE -> "真实伤害"
    EffectType.EXECUTE_DAMAGE -> "斩杀"
    EffectType.COUNTER_ATTACK -> "反击"
    EffectType.MODIFY_HIT_RATE -> "命中/闪避"
    EffectType.ELEMENT_DAMAGE_BONUS -> {
        val el = elementLabel(params?.get("element"))
        "$el系伤害+${(params?.get("bonus") as? Number).toPercent()}%"
    }
    EffectType.HEAL_AMPLIFY -> "治疗增幅+${(params?.get("amplifyRate") as? Number).toPercent()}%"
    EffectType.ADD_BUFF -> "附加状态"
    EffectType.REMOVE_BUFF -> "移除状态"
    EffectType.DISPEL -> "净化"
    EffectType.NO_OP -> "无操作"
    // This uses the same formatting as STAT_MODIFIER with a "属性加成·" prefix, so changes to one
    // should be mirrored in the other.
    EffectType.CONSUME_STAT_MODIFIER -> {
        val stat = params?.get("stat") as? String ?: ""
        val value = (params?.get("value") as? Number)?.toDouble() ?: 0.0
        val mod = params?.get("modType") as? String ?: "flat"
        val statName = translateStatName(stat)
        val valStr = if (mod == "percent") "+${(value * 100).toInt()}%" else "+$value"
        "属性加成·${statName}$valStr"
    }
    EffectType.CONSUME_ADD_BUFF -> "临时增益"
    EffectType.CONSUME_GAIN_CULTIVATION_EXP -> {
        // toInt truncates, so 12.9 gives 12. A zero or negative flat value falls through to the
        // expRate percentage.
        val flat = (params?.get("flatExp") as? Number)?.toInt() ?: 0
        // 固定修为优先，否则按比例显示
        if (flat > 0) "修为+$flat" else "修为+${(params?.get("expRate") as? Number).toPercent()}%"
    }
    EffectType.CONSUME_GAIN_COMPREHENSION -> "悟性+${(params?.get("insight") as? Number)?.toInt() ?: 0}"
    EffectType.CONSUME_GAIN_LIFESPAN -> "寿元+${(params?.get("years") as? Number)?.toInt() ?: 0}"
    EffectType.RETREAT_CULTIVATION_BONUS -> "修为效率+${(params?.get("bonusRate") as? Number).toPercent()}%"
    EffectType.RETREAT_COMPREHENSION_BONUS -> "悟性效率+${(params?.get("bonusRate") as? Number).toPercent()}%"
    EffectType.BREAKTHROUGH_CHANCE_BONUS -> "突破概率+${(params?.get("bonusRate") as? Number).toPercent()}%"
    // With no count the label claims 3 materials.
    EffectType.OPEN_MATERIAL_PACK -> "内含${(params?.get("count") as? Number)?.toInt() ?: 3}个随机材料"
}

/**
 * Matching ignores case. An unknown element is shown as its raw text, and null gives an empty
 * string.
 */
private fun elementLabel(element: Any?): String = when (element?.toString()?.lowercase()) {
    "wind" -> "风"
    "earth" -> "土"
    "metal" -> "金"
    "wood" -> "木"
    "water" -> "水"
    "fire" -> "火"
    "thunder" -> "雷"
    "ice" -> "冰"
    "demon" -> "魔"
    "yin" -> "阴"
    "all" -> "全"
    else -> element?.toString() ?: ""
}

/**
 * Matching ignores case, and several aliases share one label. An unknown stat is shown unchanged,
 * and an empty one becomes "属性".
 */
private fun translateStatName(stat: String): String = when (stat.lowercase()) {
    "attack", "atk", "spirit" -> "灵力"
    "hp", "vitality" -> "体魄"
    "mp", "mana" -> "法力"
    "spd", "speed" -> "速度"
    "crit_rate", "critrate" -> "暴击率"
    "crit_damage", "critdamage" -> "暴击伤害"
    "max_hp", "maxhp" -> "生命上限"
    "hit_rate", "hitrate" -> "命中"
    "damage_reduction", "damagereduction" -> "减伤"
    "dodge_rate", "dodgerate" -> "闪避"
    "willpower" -> "意志"
    "wisdom" -> "悟性"
    "power" -> "战力"
    else -> stat.ifEmpty { "属性" }
}

// ─── State 读取辅助 ───
private fun readItems(state: State<List<Item>>): List<Item> = state.value

private fun readFlag(state: State<Boolean>): Boolean = state.value

private fun readText(state: State<String>): String = state.value

private fun readLabel(state: State<String>): String = state.value

private fun readHint(state: State<String>): String = state.value

// ─── Int 状态写入辅助 ───
private fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

// ─── State 写入辅助 ───
internal fun setSelectedItem(state: MutableState<Item?>, value: Item?) {
    state.value = value
}

private fun setMaterialFilter(state: MutableState<MaterialType?>, value: MaterialType?) {
    state.value = value
}

private fun setText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setLabel(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setDetailItem(state: MutableState<Item?>, value: Item?) {
    state.value = value
}
