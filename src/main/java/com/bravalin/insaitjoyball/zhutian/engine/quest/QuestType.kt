/*
 * Names four quest categories; no data or behavior is attached to them.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

enum class QuestType {
    MAIN, SIDE, DAILY, WEEKLY
}
