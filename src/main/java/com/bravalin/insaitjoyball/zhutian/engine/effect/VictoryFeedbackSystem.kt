/*
 * Builds VictoryEvent values that describe feedback for realm breakthroughs, boss kills and
 * chapter completion. Each builder is a pure function of its arguments, and none of them shares
 * state or needs a call order. The breakthrough builder derives the level, title, unlock list and
 * a multi-line stat summary from the realm pair. The other two builders use fixed text or text
 * chosen by a flag.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 胜利反馈系统
 * 在突破、Boss击杀、章节完成等关键时刻提供反馈
 */
object VictoryFeedbackSystem {
    
    /**
     * 胜利事件等级
     */
    enum class EventLevel(val label: String, val intensity: Int) {
        /**
         * Intensity rises from 1 to 4 as the level grows.
         */
        MINOR("小成", 1),
        MAJOR("突破", 2),
        EPIC("史诗", 3),
        LEGENDARY("飞升", 4)
    }
    
    /**
     * 胜利事件数据
     */
    data class VictoryEvent(
        val level: EventLevel,
        val title: String,
        val description: String,
        val unlockedContent: List<String> = emptyList(),  // 解锁的功能/属性
        val attributeGrowth: Map<String, Int> = emptyMap(),
        val lifespanGained: Int = 0
    )
    
    /**
     * 获取突破事件
     */
    fun getBreakthroughEvent(
        fromRealm: RealmType,
        toRealm: RealmType?,
        attributeGrowth: Map<String, Int>,
        lifespanGained: Int
    ): VictoryEvent {
        /**
         * A null target, or a target equal to fromRealm, counts as no breakthrough.
         */
        val isBreakthrough = toRealm != null && toRealm != fromRealm
        /**
         * The branch order matters: the order check runs before isBreakthrough, so any target
         * whose order is at least YUAN_YING's yields EPIC even when it equals fromRealm.
         */
        val level = when {
            toRealm == null -> EventLevel.MINOR
            toRealm.order >= RealmType.YUAN_YING.order -> EventLevel.EPIC
            isBreakthrough -> EventLevel.MAJOR
            else -> EventLevel.MINOR
        }

        /**
         * The non-breakthrough title names fromRealm, because toRealm may be null or unchanged.
         */
        val title = if (isBreakthrough) {
            when(toRealm) {
                RealmType.ZHU_JI -> "筑基成功！凡躯已蜕，长生初现"
                RealmType.JIN_DAN -> "金丹凝结！从此仙凡两隔，御剑凌霄"
                RealmType.YUAN_YING -> "元婴化生！神魂不灭，遨游天地"
                RealmType.HUA_SHEN -> "化神蜕变！神识千里，一念通天"
                RealmType.LIAN_XU -> "炼虚归真！触碰天道法则之边缘"
                RealmType.HE_TI -> "合体归一！身魂合一，不朽之始"
                RealmType.DA_CHENG -> "大乘圆满！踏破虚空，距飞升一步"
                RealmType.DU_JIE -> "渡劫！九天神雷，我自岿然不动"
                else -> "境界突破！"
            }
        } else {
            "修为精进！" + fromRealm.label + "大进"
        }
        
        // 解锁内容
        val unlockedContent = when(toRealm) {
            // The unlock list depends on toRealm alone, so a non-breakthrough call whose toRealm
            // equals fromRealm still returns that realm's unlocks.
            RealmType.ZHU_JI -> listOf("宗门系统", "斗法挑战", "护身法器")
            RealmType.JIN_DAN -> listOf("妖王讨伐", "灵兽系统", "符箓绘制")
            RealmType.YUAN_YING -> listOf("器灵觉醒", "高阶秘境", "拍卖行")
            RealmType.HUA_SHEN -> listOf("阵法系统", "化身万千", "虚空秘境")
            RealmType.LIAN_XU -> listOf("天道对话", "仙品炼制", "上古遗迹")
            RealmType.HE_TI -> listOf("终极法器", "天道领域", "帝境秘宝")
            RealmType.DA_CHENG -> listOf("终极突破准备", "天劫抗性", "飞升之门")
            RealmType.DU_JIE -> listOf("飞升抉择", "多结局解锁", "二周目开启")
            else -> emptyList()
        }
        
        /**
         * The lifespan line comes first, then one line for each positive attribute in map order.
         * Known keys are translated and unknown keys are shown raw. trimEnd drops the last
         * newline. For example, lifespan 50 with {"wisdom":3,"speed":0} gives "寿元+50 年\n悟性+3".
         * Nothing positive gives an empty string.
         */
        val description = buildString {
            if (lifespanGained > 0) {
                append("寿元+$lifespanGained 年\n")
            }
            for ((key, value) in attributeGrowth) {
                val attrName = when(key) {
                    "wisdom" -> "悟性"
                    "willpower" -> "意志"
                    "spirit" -> "灵力"
                    "vitality" -> "体魄"
                    "speed" -> "速度"
                    else -> key
                }
                if (value > 0) {
                    append("$attrName+$value\n")
                }
            }
        }.trimEnd()
        
        /**
         * attributeGrowth is passed on unfiltered, so it may hold non-positive entries that the
         * description left out.
         */
        return VictoryEvent(
            level = level,
            title = title,
            description = description,
            unlockedContent = unlockedContent,
            attributeGrowth = attributeGrowth,
            lifespanGained = lifespanGained
        )
    }
    
    /**
     * 获取Boss击杀事件
     */
    fun getBossKillEvent(
        bossName: String,
        isFirstKill: Boolean
    ): VictoryEvent {
        // A first kill gets MAJOR and the fanfare text; repeat kills get MINOR. Neither adds
        // unlocks or growth.
        val level = if (isFirstKill) EventLevel.MAJOR else EventLevel.MINOR
        
        val title = if (isFirstKill) {
            "首杀！" + bossName + "已被击败"
        } else {
            bossName + "讨伐成功"
        }
        
        val description = if (isFirstKill) {
            "此乃大功一件！名声远播，天下震动。"
        } else {
            "又一次战胜强敌，实力日益精进。"
        }
        
        return VictoryEvent(
            level = level,
            title = title,
            description = description
        )
    }
    
    /**
     * 获取章节完成事件
     */
    fun getChapterCompleteEvent(
        chapter: Int,
        chapterTitle: String
    ): VictoryEvent {
        // Chapter completion is always EPIC; chapter 3 titled X gives "第3章「X」完成！".
        return VictoryEvent(
            level = EventLevel.EPIC,
            title = "第" + chapter + "章「" + chapterTitle + "」完成！",
            description = "新的篇章即将开启，你的传奇仍在继续。"
        )
    }
}
