/*
 * Turns a per-item key function into one that takes a list index, reading items at that index.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact

internal fun KeyAtIndex(
    key: (BondedArtifact) -> Any,
    items: List<BondedArtifact>,
): (Int) -> Any = { key(items[it]) }
