/*
 * Event marking that a unit skipped its turn under a control tag.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class ControlledSkipEvent(
    val unit: Unit,
    val controlTag: String
) : GameEvent(
    type = "controlled_skip"
)
