/*
 * Parses and writes JSON through one shared Gson instance, built with a custom String adapter and
 * lenient parsing. The list and array parsers turn null, empty or unparsable input into an empty
 * list, while fromJson and parseMap let Gson exceptions through to the caller.
 */
package com.albera.core.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {

    @PublishedApi
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, StringTypeAdapter())
        .setLenient()
        .create()

    @JvmStatic
    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    inline fun <reified T> parseList(jsonString: String?): List<T> {
        if (jsonString.isNullOrEmpty()) return ArrayList()
        return try {
            // Because T is reified, this anonymous TypeToken captures the full List<T> type for
            // Gson.
            val type = object : TypeToken<List<T>>() {}.type
            @Suppress("UNCHECKED_CAST")
            gson.fromJson(jsonString, type) as List<T>
        } catch (_: Exception) {
            ArrayList()
        }
    }

    @JvmStatic
    fun <T> parseArray(jsonString: String?, clz: Class<Array<T>>): List<T> {
        if (jsonString.isNullOrEmpty()) return ArrayList()
        return try {
            gson.fromJson(jsonString, clz).toList()
        } catch (_: Exception) {
            ArrayList()
        }
    }

    @JvmStatic
    fun toJson(obj: Any): String = gson.toJson(obj)

    @JvmStatic
    fun toJsonIntegers(list: List<Int>): String = gson.toJson(list)

    @Throws(JSONException::class)
    fun toJsonObject(map: Map<String, String>): JSONObject {
        val jsonObject = JSONObject()
        for (key in map.keys) {
            jsonObject.put(key, map[key])
        }
        return jsonObject
    }

    fun <T> parseMap(jsonString: String): Map<String, T> {
        val type = object : TypeToken<Map<String, T>>() {}.type
        val map = gson.fromJson<Map<String, T>>(jsonString, type)
        // toMap returns a read-only copy of the map Gson produced.
        return map.toMap()
    }
}
