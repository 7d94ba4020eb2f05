/*
 * Five quest states; ordinals follow declaration order, LOCKED first, CLAIMED last.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

enum class QuestStatus {
    LOCKED, AVAILABLE, IN_PROGRESS, COMPLETED, CLAIMED
}
