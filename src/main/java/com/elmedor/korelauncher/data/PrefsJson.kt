package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every stored value by its key name, for a backup; string sets become JSON arrays, so
 * [jsonToPrefs] can store them back as sets.
 */
fun prefsToJson(prefs: Preferences): JSONObject = JSONObject().apply {
    prefs.asMap().forEach { (key, value) ->
        put(key.name, if (value is Set<*>) JSONArray(value.toList()) else value)
    }
}

/**
 * Writes each entry of [json] into [prefs] under a key of its value's type, the reverse of
 * [prefsToJson]; entries of other types are skipped.
 */
fun jsonToPrefs(json: JSONObject, prefs: MutablePreferences) {
    json.keys().forEach { key ->
        when (val value = json.get(key)) {
            is Boolean -> prefs[booleanPreferencesKey(key)] = value
            is Int -> prefs[intPreferencesKey(key)] = value
            is Long -> prefs[longPreferencesKey(key)] = value
            is Double -> prefs[floatPreferencesKey(key)] = value.toFloat()
            is Float -> prefs[floatPreferencesKey(key)] = value
            is String -> prefs[stringPreferencesKey(key)] = value
            is JSONArray -> prefs[stringSetPreferencesKey(key)] =
                (0 until value.length()).map { value.getString(it) }.toSet()
        }
    }
}
