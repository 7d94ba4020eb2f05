/*
 * Gson TypeToken capturing List<Map<String, Any>>, whose type arguments erasure would otherwise
 * lose.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.google.gson.reflect.TypeToken

class CurrentBuffsTypeToken1 : TypeToken<List<Map<String, Any>>>()
