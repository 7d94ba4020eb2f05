/*
 * Groups strings by their own value, so aggregations such as eachCount give how often each
 * distinct string occurs.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.collections.Grouping

private class DemonTowerRewardDialogGrouping(private val source: Iterable<String>) : Grouping<String, String> { override fun sourceIterator(): Iterator<String> = source.iterator(); override fun keyOf(element: String): String = element }
