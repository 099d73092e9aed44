/*
 * Fills these preferences from a JSON object by delegating to jsonToPrefs.
 */
package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.elmedor.korelauncher.data.jsonToPrefs
import org.json.JSONObject

internal fun MutablePreferences.loadPrefs(json: JSONObject) {
    jsonToPrefs(json, this)
}
