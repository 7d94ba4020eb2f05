/*
 * Bundles two FateItem values, oldFate and newFate, into one immutable value with value-based
 * equality and copy.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class FatePreview(
    val oldFate: FateItem,
    val newFate: FateItem,
)
