/*
 * Holds tags as a set of whole strings. Adding a tag twice keeps one copy, getAllTags returns a
 * copy, and hasAnyTag is true if any held tag is in the list.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 游戏标签容器
 *
 * 用于管理游戏对象的状态标签，支持快速查询
 */
class GameplayTagContainer(
    private val tags: MutableSet<String> = mutableSetOf()
) {

    /**
     * 检查是否拥有指定标签
     */
    fun hasTag(tag: String): Boolean = tags.contains(tag)

    /**
     * 检查是否拥有任一指定标签
     */
    fun hasAnyTag(checkTags: List<String>): Boolean = tags.any { it in checkTags }

    /**
     * 添加标签
     */
    fun addTag(tag: String) {
        tags.add(tag)
    }

    /**
     * 移除标签
     */
    fun removeTag(tag: String) {
        tags.remove(tag)
    }

    /**
     * 获取所有标签
     */
    fun getAllTags(): Set<String> = tags.toSet()

    /**
     * 清除所有标签
     */
    fun clear() {
        tags.clear()
    }
}
