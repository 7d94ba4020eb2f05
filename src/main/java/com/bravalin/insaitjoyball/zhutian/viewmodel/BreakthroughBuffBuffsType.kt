/*
 * Gson type token for a list of string-keyed maps with arbitrary values.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.google.gson.reflect.TypeToken

class BreakthroughBuffBuffsType : TypeToken<List<Map<String, Any>>>()
