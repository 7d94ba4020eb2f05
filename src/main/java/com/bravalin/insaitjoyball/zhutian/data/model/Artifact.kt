/*
 * Immutable equipment item data: slot, element, quality, required realm, score and effect configs.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import java.util.UUID

/**
 * Omitting id gives each instance a new random UUID, so two otherwise identical artifacts are
 * unequal.
 */
data class Artifact(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val slot: EquipmentSlot?,       // 可为 null
    val element: ElementType,
    val quality: Quality = Quality.COMMON,
    val requiredRealm: RealmType = RealmType.LIAN_QI,
    val description: String = "",
    val score: Int = 0,
    val effects: List<EffectConfig> = emptyList()
) {
    /** 词条效果描述，始终为空列表 */
    val affixes: List<String> get() = emptyList()
}
