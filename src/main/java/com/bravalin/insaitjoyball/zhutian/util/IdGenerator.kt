/*
 * Makes random UUID strings; the short form keeps their first eight hex characters.
 */
package com.bravalin.insaitjoyball.zhutian.util

import java.util.UUID

object IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
    fun generateShort(): String = UUID.randomUUID().toString().take(8)
}
