/*
 * Adapts a per-item content-type function into an index-based one by looking each index up in
 * items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact

internal fun ContentTypeAtIndex(
    contentType: (BondedArtifact) -> Any?,
    items: List<BondedArtifact>,
): (Int) -> Any? = { contentType(items[it]) }
