/*
 * Reaction categories with display labels, shared by several named reactions.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

enum class ReactionEffect(val label: String) {
    SPREAD("扩散"),
    CONDUCT("感电"),
    SUPERCONDUCT("超导"),
    CRYSTAL("结晶"),
    MELT("融化"),
    STORM("雷暴"),
    EVAPORATE("蒸发"),
    FREEZE("冰冻")
}
