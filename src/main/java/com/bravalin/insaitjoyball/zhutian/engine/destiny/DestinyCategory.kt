/*
 * Kinds a destiny can belong to, carried in Destiny.category.
 */
package com.bravalin.insaitjoyball.zhutian.engine.destiny

enum class DestinyCategory {
    COMBAT, CULTIVATION, BREAKTHROUGH, SOCIAL, SPECIAL, RESOURCE
}
