/*
 * Gson type token keeping Map<String, BeastExtendedData> past erasure for deserialization.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData
import com.google.gson.reflect.TypeToken

class CaveBonusExtDataMapType : TypeToken<Map<String, BeastExtendedData>>()
