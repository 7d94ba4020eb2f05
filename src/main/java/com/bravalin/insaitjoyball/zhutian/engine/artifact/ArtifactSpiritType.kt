/*
 * Lists the artifact spirit kinds, each carrying a Chinese display label.
 */
package com.bravalin.insaitjoyball.zhutian.engine.artifact

// ===== 器灵类型 =====
enum class ArtifactSpiritType(val label: String) {
    WEAPON("剑灵"),
    ARMOR("甲灵"),
    RING("环灵"),
    MIRROR("镜灵"),
    BELL("铃灵"),
    FAN("扇灵"),
    LAMP("灯灵"),
    FLAG("旗灵"),
    DRUM("鼓灵"),
    PAGODA("塔灵"),
}
