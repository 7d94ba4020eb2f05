/*
 * Captures List<BondedArtifact> as a Gson TypeToken so lists of bonded artifacts can deserialize.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.google.gson.reflect.TypeToken

class BondedArtifactListType internal constructor() : TypeToken<List<BondedArtifact>>()
