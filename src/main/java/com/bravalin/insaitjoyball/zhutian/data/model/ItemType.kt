/*
 * Five item categories; each Item stores one in its type field.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class ItemType {
    ARTIFACT,
    CONSUMABLE,
    MATERIAL,
    SKILL,
    TECHNIQUE
}
