package com.bravalin.insaitjoyball.zhutian.data.model

import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData

// ============================================================
// 扩展属性：MapData.MapNode 的字段别名
// .realm 映射到 .realmRequirement
// .hasShop 映射到 .hasMarket
// .explored 恒为 true
// ============================================================
val MapData.MapNode.realm: RealmType get() = realmRequirement
val MapData.MapNode.hasShop: Boolean get() = hasMarket
/**
 * Always true, so every node reads as explored whatever its data.
 */
val MapData.MapNode.explored: Boolean get() = true
