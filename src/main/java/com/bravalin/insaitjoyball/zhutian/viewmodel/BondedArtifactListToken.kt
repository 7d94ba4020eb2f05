/*
 * Keeps the List<BondedArtifact> element type available at runtime for Gson deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.google.gson.reflect.TypeToken

private class BondedArtifactListToken : TypeToken<List<BondedArtifact>>()
