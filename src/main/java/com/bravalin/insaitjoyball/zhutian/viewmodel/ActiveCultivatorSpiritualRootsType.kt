/*
 * Gson type token that keeps List<SpiritualRoot> past erasure for deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.google.gson.reflect.TypeToken

class ActiveCultivatorSpiritualRootsType : TypeToken<List<SpiritualRoot>>()
