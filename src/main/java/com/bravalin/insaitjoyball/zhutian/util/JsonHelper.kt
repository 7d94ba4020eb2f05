/*
 * Wraps one shared Gson, set to pretty-print and to write null fields, for converting objects to
 * and from JSON; parse failures return null or an empty list instead of throwing.
 */
package com.bravalin.insaitjoyball.zhutian.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object JsonHelper {
    val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeNulls()
        .create()

    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> fromJson(json: String, typeToken: TypeToken<T>): T? {
        return try {
            gson.fromJson(json, typeToken.type)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> fromJsonList(json: String, clazz: Class<T>): List<T> {
        return try {
            // Builds List<clazz> at runtime, since a plain List class would leave Gson without the
            // element type.
            val type = TypeToken.getParameterized(List::class.java, clazz).type
            gson.fromJson<List<T>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun <T> toJson(obj: T): String {
        return gson.toJson(obj)
    }
}
