/*
 * Returns null for every item, so all artifacts share one content type.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact

internal fun DefaultContentType(item: BondedArtifact): Any? = null
