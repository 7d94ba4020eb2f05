/*
 * A key lambda that ignores its argument and returns null for every item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private val LogCardNullKey = { _: Any? -> null }
