/*
 * Enumerates the kinds of dungeon cell, each carrying a fixed Chinese display label.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

enum class DungeonCellType(val label: String) {
    START("入口"),
    EMPTY("幽径"),
    RESOURCE("资源"),
    EVENT("奇遇"),
    MONSTER("妖兽"),
    ELITE("精英"),
    SEAL("封印"),
    MERCHANT("商人"),
    BOSS("首领"),
    EXIT("出口"),
}
