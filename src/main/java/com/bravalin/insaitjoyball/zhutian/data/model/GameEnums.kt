package com.bravalin.insaitjoyball.zhutian.data.model

// Buff ID Chinese mapping
fun buffIdToChinese(buffId: String): String = when (buffId.lowercase()) {
    "speed_up" -> "疾风之印"
    "shield" -> "护体灵光"
    "freeze" -> "冰冻"
    "stealth" -> "隐匿"
    "poison" -> "中毒"
    "revive" -> "复活"
    "confusion" -> "混乱"
    "crit_up" -> "锐利之眼"
    "reflect" -> "反射"
    "silence" -> "封印"
    "immune_fatal" -> "免疫致命"
    "burn" -> "灼烧"
    "bleed" -> "流血"
    "stun" -> "眩晕"
    "slow" -> "减速"
    "dodge" -> "闪避"
    "taunt" -> "嘲讽"
    "curse" -> "诅咒"
    "regen" -> "回复"
    "attack_up" -> "战意昂扬"
    "defense_up" -> "金刚不坏"
    "root" -> "禁锢"
    "hot" -> "生生不息"
    else -> buffId
}

// Attribute name Chinese mapping
fun statToChinese(stat: String): String = when (stat.lowercase()) {
    "atk", "attack" -> "灵力"
    "spd", "speed" -> "速度"
    "crit_rate", "critrate" -> "暴击率"
    "crit_damage", "critdamage" -> "暴击伤害"
    "hit_rate", "hitrate" -> "命中"
    "dodge_rate", "dodgerate" -> "闪避"
    "damage_reduction", "damagereduction" -> "伤害减免"
    "max_hp", "maxhp" -> "生命上限"
    "vit", "vitality", "hp" -> "体魄"
    "spi", "spirit" -> "灵力"
    "wis", "wisdom" -> "悟性"
    "will", "willpower" -> "意志"
    "lifespan" -> "寿元"
    "cultivation_speed" -> "修炼速度"
    "comprehension" -> "悟道"
    "breakthrough_bonus" -> "突破加成"
    "combat_power", "combatpower" -> "战力"
    else -> stat.ifEmpty { "属性" }
}
