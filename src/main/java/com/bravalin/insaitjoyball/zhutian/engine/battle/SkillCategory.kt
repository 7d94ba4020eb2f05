package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 技能类别
 */
enum class SkillCategory {
    /** 攻击 */     ATTACK,
    /** 回复 */     HEAL,
    /** 增益BUFF */ BUFF,
    /** 负面DEBUFF */ DEBUFF,
    /** 控制 */     CONTROL,
    /** 持续伤害 */ DOT,
    /** 防御 */     DEFENSE
}
