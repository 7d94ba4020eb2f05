/*
 * A material stack whose id is a new random UUID unless one is passed in.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import java.util.UUID

data class Material(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val type: MaterialType,
    val rank: Quality = Quality.COMMON,
    val element: ElementType? = null,
    val description: String? = null,
    var quantity: Int = 1
) {
    // Same value as rank
    val quality: Quality get() = rank
}
