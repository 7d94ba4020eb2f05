/*
 * Defines the tribulation kinds, each with a display label and a description. The engine's config
 * table assigns one kind to each realm.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * 劫难类型
 */
enum class TribulationType(val label: String, val description: String) {
    HEAVENLY_THUNDER("天雷劫", "天道降下雷霆考验"),
    HEART_DEMON("心魔劫", "内心执念化为心魔"),
    FIVE_ELEMENT("五行劫", "五行之力轮番考验"),
    LIFE_AND_DEATH("生死劫", "生死之间的大考验"),
    KARMA("因果劫", "因果业力的清算"),
    CHAOS("混沌劫", "混沌之力的终极考验")
}
