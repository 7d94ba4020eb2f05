/*
 * Gson type token for a map from String keys to BeastExtendedData values.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.google.gson.reflect.TypeToken

private class ExtendedDataMapType : TypeToken<Map<String, BeastExtendedData>>()
