package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * The backup form of a preferences store: one entry per key, `{"t": type, "v": value}`. The type
 * travels with the value because JSON can't tell 1.0f from 1 or a small Long colour from an Int,
 * and a key restored under another type fails its next typed read.
 */
fun prefsToJson(prefs: Preferences): JSONObject = JSONObject().apply {
    prefs.asMap().forEach { (key, value) ->
        val (type, v) = when (value) {
            is Boolean -> "b" to value
            is Int -> "i" to value
            is Long -> "l" to value
            is Float -> "f" to value.toDouble()
            is Double -> "d" to value
            is String -> "s" to value
            is Set<*> -> "ss" to JSONArray(value.map { it.toString() })
            else -> return@forEach
        }
        put(key.name, JSONObject().put("t", type).put("v", v))
    }
}

/** Writes every typed entry of [json] (as made by [prefsToJson]) into [prefs]; others are skipped. */
fun jsonToPrefs(json: JSONObject, prefs: MutablePreferences) {
    json.keys().forEach { name ->
        val entry = json.optJSONObject(name) ?: return@forEach
        when (entry.optString("t")) {
            "b" -> prefs[booleanPreferencesKey(name)] = entry.getBoolean("v")
            "i" -> prefs[intPreferencesKey(name)] = entry.getInt("v")
            "l" -> prefs[longPreferencesKey(name)] = entry.getLong("v")
            "f" -> prefs[floatPreferencesKey(name)] = entry.getDouble("v").toFloat()
            "d" -> prefs[doublePreferencesKey(name)] = entry.getDouble("v")
            "s" -> prefs[stringPreferencesKey(name)] = entry.getString("v")
            "ss" -> entry.optJSONArray("v")?.let { arr ->
                prefs[stringSetPreferencesKey(name)] = (0 until arr.length()).map(arr::getString).toSet()
            }
        }
    }
}
