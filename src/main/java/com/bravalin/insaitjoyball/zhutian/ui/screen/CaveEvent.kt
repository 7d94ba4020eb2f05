package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * 洞府事件数据类
 *
 * @param id 事件唯一标识
 * @param name 事件名称
 * @param description 事件描述
 * @param eventType 事件类型
 * @param startTime 开始时间戳（毫秒）
 * @param durationMinutes 持续时长（分钟）
 * @param effectDescription 效果描述
 */
data class CaveEvent(
    val id: String,
    val name: String,
    val description: String,
    val eventType: String,
    val startTime: Long,
    val durationMinutes: Int,
    val effectDescription: String
) {
    /** 计算结束时间 */
    fun getEndTime(): Long = startTime + durationMinutes * 60000L

    /** 检查是否仍在持续中 */
    fun isActive(): Boolean {
        val now = System.currentTimeMillis()
        // Both ends are inclusive, so the event still counts as active at exactly its end
        // millisecond.
        return now in startTime..getEndTime()
    }

    /** 获取剩余时间（ms），不小于 0 */
    fun getRemainingMs(): Long {
        val now = System.currentTimeMillis()
        // Before startTime this also counts the wait until start; past the end it clamps to 0.
        return ((getEndTime() - now).coerceAtLeast(0))
    }
}
