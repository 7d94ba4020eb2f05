/*
 * Holds a fixed table of how each game system affects the others, and answers lookups, combined
 * multipliers and readable summaries from it. The matrix is keyed first by source system and then
 * by target system, and each cell is a list of CrossEffect entries with an effect type, a
 * fractional multiplier and an optional condition text. The table is built once, when the object
 * is first used, and no method here modifies it, so every method reads the same data without setup
 * or call order. TECHNIQUE, EQUIPMENT and PILL have no row as a source, and SPIRITUAL_ROOT and
 * FATE never appear as a target. getEffectsFrom and getSourcesFor read single cells or columns,
 * calculateTotalInfluence multiplies matching entries across the active rows, and
 * getInfluenceDescription builds text from the two lookups.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

/**
 * 系统间交叉影响矩阵
 *
 * 记录各系统对其他系统的影响效果。
 */
object SystemCrossInfluence {

    /**
     * One entry of a cell; source and target repeat the outer and inner map keys of the cell that
     * holds it. The multiplier is a fraction: calculateTotalInfluence turns it into the factor 1 +
     * multiplier, and the description prints it times 100 as a percent, so 0.10 means +10% and
     * -0.20 means -20%. Values such as 1.0 or 2.5 therefore act as factors 2.0 and 3.5. condition
     * is free text that none of the methods here reads.
     */
    data class CrossEffect(
        val source: System,
        val target: System,
        val effectType: String,     // 效果类型
        val multiplier: Double,     // 基础倍率
        val condition: String? = null, // 触发条件
    )

    /**
     * These members are the keys of both matrix levels. label is not used by
     * getInfluenceDescription, which keeps its own label table.
     */
    enum class System(val label: String) {
        SPIRITUAL_ROOT("灵根"),
        FATE("先天命格"),
        FIVE_ELEMENTS("五行"),
        REFINE("炼制"),
        SECT("宗门"),
        TECHNIQUE("功法"),
        SPIRIT_BEAST("灵兽"),
        FORMATION("阵法"),
        DESTINY("道果"),
        ARTIFACT_SPIRIT("器灵"),
        EQUIPMENT("装备"),
        PILL("丹药"),
        STORY("剧情"),
        BREAKTHROUGH("突破"),
    }

    /** 完整影响矩阵 */
    val matrix: Map<System, Map<System, List<CrossEffect>>> = mapOf(

        // ═══ 灵根 → 各系统 ═══
        System.SPIRITUAL_ROOT to mapOf(
            System.TECHNIQUE to listOf(
                CrossEffect(System.SPIRITUAL_ROOT, System.TECHNIQUE, "cultivation_multiplier", 1.0, "天灵根"),
                CrossEffect(System.SPIRITUAL_ROOT, System.TECHNIQUE, "cultivation_multiplier", 0.5, "真灵根"),
                CrossEffect(System.SPIRITUAL_ROOT, System.TECHNIQUE, "cultivation_multiplier", 0.35, "异灵根"),
                CrossEffect(System.SPIRITUAL_ROOT, System.TECHNIQUE, "cultivation_multiplier", -0.20, "伪灵根"),
            ),
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.SPIRITUAL_ROOT, System.FIVE_ELEMENTS, "element_damage", 0.10, "每拥有一个元素灵根"),
                CrossEffect(System.SPIRITUAL_ROOT, System.FIVE_ELEMENTS, "element_mastery", 0.10, "同元素灵根+精通"),
            ),
            System.SPIRIT_BEAST to listOf(
                CrossEffect(System.SPIRITUAL_ROOT, System.SPIRIT_BEAST, "capture_bonus", 0.05, "同元素灵根+亲和"),
            ),
        ),

        // ═══ 命格 → 各系统 ═══
        System.FATE to mapOf(
            System.TECHNIQUE to listOf(
                CrossEffect(System.FATE, System.TECHNIQUE, "retreat_bonus", 0.08, "灵慧之体"),
                CrossEffect(System.FATE, System.TECHNIQUE, "retreat_bonus", 0.18, "紫府灵根"),
                CrossEffect(System.FATE, System.TECHNIQUE, "retreat_bonus", 0.30, "短命相"),
            ),
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.FATE, System.FIVE_ELEMENTS, "bonus_damage", 0.08, "天生战骨"),
                CrossEffect(System.FATE, System.FIVE_ELEMENTS, "crit_bonus", 0.08, "战神转世"),
                CrossEffect(System.FATE, System.FIVE_ELEMENTS, "damage_reduction", 0.10, "不灭金身"),
            ),
            System.REFINE to listOf(
                CrossEffect(System.FATE, System.REFINE, "quality_bonus", 0.10, "灵丹妙手"),
                CrossEffect(System.FATE, System.REFINE, "quality_bonus", 0.12, "炼器宗师"),
            ),
            System.SECT to listOf(
                CrossEffect(System.FATE, System.SECT, "revenue_bonus", 0.15, "聚宝灵体"),
            ),
            System.DESTINY to listOf(
                CrossEffect(System.FATE, System.DESTINY, "luck_bonus", 0.12, "星辰道体"),
            ),
        ),

        // ═══ 五行 → 各系统 ═══
        System.FIVE_ELEMENTS to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.FIVE_ELEMENTS, System.FIVE_ELEMENTS, "advantage_damage", 0.25, "克制关系"),
                CrossEffect(System.FIVE_ELEMENTS, System.FIVE_ELEMENTS, "disadvantage_penalty", -0.20, "被克制关系"),
            ),
            System.TECHNIQUE to listOf(
                CrossEffect(System.FIVE_ELEMENTS, System.TECHNIQUE, "synergy_bonus", 0.08, "相生灵根+修炼速度"),
            ),
            System.REFINE to listOf(
                CrossEffect(System.FIVE_ELEMENTS, System.REFINE, "quality_boost", 0.10, "同元素材料+法器品质"),
                CrossEffect(System.FIVE_ELEMENTS, System.REFINE, "synergy_extra", 0.05, "相生元素+额外词条"),
            ),
            System.FORMATION to listOf(
                CrossEffect(System.FIVE_ELEMENTS, System.FORMATION, "element_formation", 0.15, "同元素阵法+威力"),
            ),
        ),

        // ═══ 炼制 → 各系统 ═══
        System.REFINE to mapOf(
            System.EQUIPMENT to listOf(
                CrossEffect(System.REFINE, System.EQUIPMENT, "equip_stats", 1.0, "炼器产出直接增加装备属性"),
            ),
            System.PILL to listOf(
                CrossEffect(System.REFINE, System.PILL, "pill_effect", 1.0, "炼丹产出丹药效果"),
            ),
        ),

        // ═══ 宗门 → 各系统 ═══
        System.SECT to mapOf(
            System.TECHNIQUE to listOf(
                CrossEffect(System.SECT, System.TECHNIQUE, "spirit_qi_bonus", 0.05, "宗门灵气加成/级"),
            ),
            System.REFINE to listOf(
                CrossEffect(System.SECT, System.REFINE, "craft_speed", 0.10, "宗门工坊加速"),
            ),
            System.SPIRIT_BEAST to listOf(
                CrossEffect(System.SECT, System.SPIRIT_BEAST, "beast_bonus", 0.08, "灵兽栏加成"),
            ),
            System.FORMATION to listOf(
                CrossEffect(System.SECT, System.FORMATION, "sect_defense", 0.15, "护宗阵法"),
            ),
        ),

        // ═══ 灵兽 → 各系统 ═══
        System.SPIRIT_BEAST to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.SPIRIT_BEAST, System.FIVE_ELEMENTS, "combat_atk", 1.0, "出战灵兽+攻击"),
                CrossEffect(System.SPIRIT_BEAST, System.FIVE_ELEMENTS, "combat_def", 1.0, "出战灵兽+防御"),
            ),
            System.TECHNIQUE to listOf(
                CrossEffect(System.SPIRIT_BEAST, System.TECHNIQUE, "companion_bonus", 0.03, "陪伴修炼+修为"),
            ),
            System.STORY to listOf(
                CrossEffect(System.SPIRIT_BEAST, System.STORY, "beast_story_trigger", 1.0, "灵兽触发支线剧情"),
            ),
        ),

        // ═══ 阵法 → 各系统 ═══
        System.FORMATION to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.FORMATION, System.FIVE_ELEMENTS, "formation_damage", 0.20, "攻击阵法+伤害"),
                CrossEffect(System.FORMATION, System.FIVE_ELEMENTS, "formation_defense", 0.15, "防御阵法+防御"),
            ),
            System.SECT to listOf(
                CrossEffect(System.FORMATION, System.SECT, "sect_protection", 0.20, "护宗阵法+安全"),
            ),
            System.ARTIFACT_SPIRIT to listOf(
                CrossEffect(System.FORMATION, System.ARTIFACT_SPIRIT, "formation_artifact_boost", 0.10, "阵法器灵位强化器灵效果"),
            ),
            System.STORY to listOf(
                CrossEffect(System.FORMATION, System.STORY, "formation_story_unlock", 1.0, "阵法传承触发剧情"),
            ),
        ),

        // ═══ 道果 → 各系统 ═══
        System.DESTINY to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.DESTINY, System.FIVE_ELEMENTS, "attack_multiplier", 0.30, "剑痴/刀狂"),
                CrossEffect(System.DESTINY, System.FIVE_ELEMENTS, "lifesteal", 0.12, "杀戮之心"),
            ),
            System.TECHNIQUE to listOf(
                CrossEffect(System.DESTINY, System.TECHNIQUE, "cultivation_multiplier", 0.20, "灵根觉醒"),
                CrossEffect(System.DESTINY, System.TECHNIQUE, "comprehension_multiplier", 1.0, "悟道"),
            ),
            System.BREAKTHROUGH to listOf(
                CrossEffect(System.DESTINY, System.BREAKTHROUGH, "breakthrough_bonus", 0.15, "破境"),
                CrossEffect(System.DESTINY, System.BREAKTHROUGH, "min_chance", 0.10, "天佑"),
            ),
            System.REFINE to listOf(
                CrossEffect(System.DESTINY, System.REFINE, "quality_bonus", 1.0, "丹道宗师/器道宗师"),
            ),
        ),

        // ═══ 器灵 → 各系统 ═══
        System.ARTIFACT_SPIRIT to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.ARTIFACT_SPIRIT, System.FIVE_ELEMENTS, "artifact_combat_bonus", 1.0, "器灵属性加成直接提升战斗力"),
            ),
            System.FORMATION to listOf(
                CrossEffect(System.ARTIFACT_SPIRIT, System.FORMATION, "artifact_formation_resonance", 0.15, "同元素器灵+阵法共鸣加成"),
            ),
            System.TECHNIQUE to listOf(
                CrossEffect(System.ARTIFACT_SPIRIT, System.TECHNIQUE, "artifact_cultivation", 0.05, "器灵陪伴修炼+修为"),
            ),
            System.SPIRIT_BEAST to listOf(
                CrossEffect(System.ARTIFACT_SPIRIT, System.SPIRIT_BEAST, "artifact_beast_synergy", 0.08, "器灵与灵兽协同作战"),
            ),
        ),

        // ═══ 剧情 → 各系统 ═══
        System.STORY to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.STORY, System.FIVE_ELEMENTS, "story_battle_buff", 0.10, "剧情战斗加成"),
                CrossEffect(System.STORY, System.FIVE_ELEMENTS, "story_element_bonus", 0.08, "剧情元素精通"),
            ),
            System.TECHNIQUE to listOf(
                CrossEffect(System.STORY, System.TECHNIQUE, "story_cultivation", 0.12, "剧情修炼加成"),
                CrossEffect(System.STORY, System.TECHNIQUE, "story_comprehension", 0.15, "剧情悟性提升"),
            ),
            System.SPIRIT_BEAST to listOf(
                CrossEffect(System.STORY, System.SPIRIT_BEAST, "story_beast_bond", 0.10, "剧情灵兽羁绊"),
                CrossEffect(System.STORY, System.SPIRIT_BEAST, "story_beast_capture", 0.08, "剧情灵兽亲和"),
            ),
            System.ARTIFACT_SPIRIT to listOf(
                CrossEffect(System.STORY, System.ARTIFACT_SPIRIT, "story_artifact_awaken", 0.15, "剧情器灵觉醒"),
                CrossEffect(System.STORY, System.ARTIFACT_SPIRIT, "story_artifact_intimacy", 0.10, "剧情器灵亲密度"),
            ),
            System.FORMATION to listOf(
                CrossEffect(System.STORY, System.FORMATION, "story_formation_learn", 0.12, "剧情阵法领悟"),
                CrossEffect(System.STORY, System.FORMATION, "story_formation_power", 0.10, "剧情阵法威力"),
            ),
            System.SECT to listOf(
                CrossEffect(System.STORY, System.SECT, "story_sect_reputation", 0.10, "剧情宗门声望"),
                CrossEffect(System.STORY, System.SECT, "story_sect_mission", 0.08, "剧情宗门任务"),
            ),
            System.REFINE to listOf(
                CrossEffect(System.STORY, System.REFINE, "story_craft_bonus", 0.10, "剧情炼制加成"),
                CrossEffect(System.STORY, System.REFINE, "story_recipe_unlock", 1.0, "剧情解锁配方"),
            ),
            System.DESTINY to listOf(
                CrossEffect(System.STORY, System.DESTINY, "story_destiny_reveal", 1.0, "剧情揭示道果"),
                CrossEffect(System.STORY, System.DESTINY, "story_destiny_power", 0.12, "剧情道果之力"),
            ),
            System.BREAKTHROUGH to listOf(
                CrossEffect(System.STORY, System.BREAKTHROUGH, "story_breakthrough_bonus", 0.10, "剧情突破加成"),
                CrossEffect(System.STORY, System.BREAKTHROUGH, "story_realm_insight", 0.08, "剧情境界感悟"),
            ),
        ),

        // ═══ 突破 → 各系统（突破影响其他系统的上限）═══
        System.BREAKTHROUGH to mapOf(
            System.FIVE_ELEMENTS to listOf(
                CrossEffect(System.BREAKTHROUGH, System.FIVE_ELEMENTS, "realm_multiplier", 2.5, "每个大境界战力和伤害翻倍以上"),
            ),
            System.TECHNIQUE to listOf(
                CrossEffect(System.BREAKTHROUGH, System.TECHNIQUE, "exp_cap_increase", 1.0, "境界提升→经验上限增加"),
                CrossEffect(System.BREAKTHROUGH, System.TECHNIQUE, "attribute_cap", 1.0, "境界提升→属性上限增加"),
            ),
            System.REFINE to listOf(
                CrossEffect(System.BREAKTHROUGH, System.REFINE, "max_quality", 1.0, "境界提升→可炼制更高品质物品"),
            ),
            System.SECT to listOf(
                CrossEffect(System.BREAKTHROUGH, System.SECT, "building_unlock", 1.0, "境界提升→解锁新宗门建筑"),
            ),
            System.SPIRIT_BEAST to listOf(
                CrossEffect(System.BREAKTHROUGH, System.SPIRIT_BEAST, "max_beast_slots", 1.0, "境界提升→灵兽槽位增加"),
            ),
            System.FORMATION to listOf(
                CrossEffect(System.BREAKTHROUGH, System.FORMATION, "formation_tier", 1.0, "境界提升→阵法等级上限"),
            ),
            System.DESTINY to listOf(
                CrossEffect(System.BREAKTHROUGH, System.DESTINY, "new_destiny_choice", 1.0, "境界突破→可选择新道果"),
            ),
            System.STORY to listOf(
                CrossEffect(System.BREAKTHROUGH, System.STORY, "realm_story_advance", 1.0, "境界突破推进主线"),
            ),
        ),
    )

    // ── 查询方法 ──

    /** 获取某系统对另一系统的影响 */
    fun getEffectsFrom(source: System, target: System): List<CrossEffect> {
        // A missing row and a missing column both yield an empty list rather than null. For
        // example, getEffectsFrom(TECHNIQUE, FATE) is empty because TECHNIQUE has no row.
        return matrix[source]?.get(target) ?: emptyList()
    }

    /** 获取影响某系统的所有来源系统 */
    fun getSourcesFor(target: System): List<System> {
        // Keeps each source whose row has a cell for target, in row declaration order, because
        // mapOf keeps insertion order. For REFINE this gives FATE, FIVE_ELEMENTS, SECT, DESTINY,
        // STORY and BREAKTHROUGH, and getInfluenceDescription prints one line per source in that
        // order.
        return matrix.filterValues { it.containsKey(target) }.keys.toList()
    }

    /** 计算所有激活系统对目标的综合加成（各效果倍率连乘） */
    fun calculateTotalInfluence(target: System, activeSystems: Map<System, Boolean>, effectType: String): Double {
        // Starting at 1.0 makes the result a multiplier. With no active source, no cell for target
        // or no matching type, the answer is exactly 1.0, not 0.
        var total = 1.0
        // Each source row is visited once, so an active source contributes at most the single cell
        // it holds for target.
        for ((source, targets) in matrix) {
            // Only an explicit true counts; a missing key or false skips the row, so an empty map
            // returns 1.0. Entries for TECHNIQUE, EQUIPMENT or PILL never change the result,
            // because those systems have no row.
            if (activeSystems[source] != true) continue
            // Entries are found by the inner map key, never by CrossEffect.target.
            val effects = targets[target] ?: continue
            // A cell can hold several entries of the same type that differ only in condition, and
            // every entry that passes the type test below is applied.
            for (e in effects) {
                // Passing "all" applies every entry in the cell, whatever its type.
                if (e.effectType == effectType || effectType == "all") {
                    // Factors compound rather than add. With STORY active, target TECHNIQUE and
                    // "all", the result is 1.12 × 1.15 = 1.288, not 1.27. With FIVE_ELEMENTS
                    // active on itself and "all", it is 1.25 × 0.8 = 1.0, so the advantage and the
                    // penalty cancel. A multiplier of -1.0 would zero the total; the lowest value
                    // in the table is -0.20, which gives the factor 0.8.
                    total *= (1.0 + e.multiplier)
                }
            }
        }
        // The product is returned as is, with no upper or lower bound applied.
        return total
    }

    /** 获取影响描述 */
    fun getInfluenceDescription(target: System): String {
        // Sources arrive in matrix order, so the output lines follow the row declaration order.
        val sources = getSourcesFor(target)
        // The no-influence text is returned only when no row names the target. Currently that is
        // SPIRITUAL_ROOT and FATE.
        if (sources.isEmpty()) return "无交叉影响"
        // Builds one line per source, joined by newlines. Each line lists that source's entries
        // for target, joined by a full-width semicolon.
        return sources.joinToString("\n") { source ->
            val effects = getEffectsFrom(source, target)
            // Entries keep their list order within the cell; for example, the four SPIRITUAL_ROOT
            // entries on TECHNIQUE share one line.
            effects.joinToString("；") { e ->
                val sourceLabel = when(source) {
                    // The when covers every System member, so it needs no else branch. Adding a
                    // member without a branch here stops compilation.
                    System.SPIRITUAL_ROOT -> "灵根"
                    // This gives 命格, while FATE.label is 先天命格. Every other branch matches its enum
                    // label.
                    System.FATE -> "命格"
                    System.FIVE_ELEMENTS -> "五行"
                    System.REFINE -> "炼制"
                    System.SECT -> "宗门"
                    System.TECHNIQUE -> "功法"
                    System.SPIRIT_BEAST -> "灵兽"
                    System.FORMATION -> "阵法"
                    System.DESTINY -> "道果"
                    System.ARTIFACT_SPIRIT -> "器灵"
                    System.EQUIPMENT -> "装备"
                    System.PILL -> "丹药"
                    System.STORY -> "剧情"
                    System.BREAKTHROUGH -> "突破"
                }
                // Only the listed types get a readable label. Any other type, such as
                // realm_multiplier or retreat_bonus, is shown as its raw key.
                val effectLabel = when(e.effectType) {
                    "cultivation_multiplier" -> "修炼速度"
                    "element_damage" -> "元素伤害"
                    "artifact_formation_resonance" -> "器灵阵法共鸣"
                    "story_cultivation" -> "剧情修炼加成"
                    "beast_story_trigger" -> "灵兽剧情触发"
                    "attack_multiplier" -> "攻击力"
                    "artifact_combat_bonus" -> "器灵战斗力"
                    "formation_story_unlock" -> "阵法剧情解锁"
                    "realm_story_advance" -> "境界剧情推进"
                    "formation_artifact_boost" -> "阵法器灵强化"
                    "story_battle_buff" -> "剧情战斗加成"
                    else -> e.effectType
                }
                // A negative value already prints its own minus sign, so only zero and positive
                // values get a plus sign, and zero prints as +0%. toInt truncates toward zero. For
                // example, BREAKTHROUGH's 2.5 on FIVE_ELEMENTS prints 突破 → +250% realm_multiplier,
                // and SPIRITUAL_ROOT's -0.20 on TECHNIQUE prints 灵根 → -20% 修炼速度.
                val sign = if (e.multiplier >= 0) "+" else ""
                "$sourceLabel → $sign${(e.multiplier * 100).toInt()}% $effectLabel"
            }
        }
    }
}
