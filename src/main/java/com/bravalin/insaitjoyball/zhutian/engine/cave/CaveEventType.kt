/*
 * Closed set of incident kinds that a CaveEvent carries in eventType.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

enum class CaveEventType {
    BEAST_INVASION,
    VEIN_COLLAPSE,
    SPIRIT_STORM,
    TREASURE_FOUND
}
