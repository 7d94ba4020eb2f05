/*
 * Skill release modes, each carrying the Chinese label shown for it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

enum class SkillStrategy(val label: String) {
    AUTO("自动释放"),
    MANUAL("手动释放")
}
