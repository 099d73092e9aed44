package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

import org.json.JSONObject

/** Writes the content of [json] into these prefs. */
internal fun MutablePreferences.loadPrefs(json: JSONObject) {
    jsonToPrefs(json, this)
}
