/*
 * Lists the four talisman kinds: attack, defense, support and special.
 */
package com.bravalin.insaitjoyball.zhutian.engine.talisman

/**
 * 灵符类型
 */
enum class TalismanType {
    ATTACK,
    DEFENSE,
    SUPPORT,
    SPECIAL
}
