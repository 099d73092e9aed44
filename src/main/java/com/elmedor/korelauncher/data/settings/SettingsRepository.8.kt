package com.elmedor.korelauncher.data.settings

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class SettingsRepository(private val context: Context) {

    suspend fun importBackgroundVideo(uri: Uri): Boolean {
        // A failed copy returns false before the video setting is touched.
        val path = copyToInternal(uri, prefix = "bg_video") ?: return false
        setVideoBackground("file://$path")
        return true
    }

    suspend fun importDockBackgroundImage(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        // Any failure, including a null stream from the resolver, becomes false. The stored path
        // changes only after the copy has finished.
        runCatching {
            val dir = File(context.filesDir, "dock")
            dir.mkdirs()
            // Only the newest picked image is kept
            dir.listFiles()?.forEach(File::delete)
            // The current millis gives each import a distinct name, as in dock_bg_<millis>.
            val file = File(dir, "dock_bg_${System.currentTimeMillis()}")
            context.contentResolver.openInputStream(uri).use { input ->
                requireNotNull(input) { "Unable to open picked image" }
                FileOutputStream(file).use(input::copyTo)
            }
            edit { it[Keys.DOCK_BG_IMAGE] = "file://${file.absolutePath}" }
        }.isSuccess
    }

    suspend fun importDrawerBackgroundImage(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val dir = File(context.filesDir, "drawer_bg")
            dir.mkdirs()
            // Only the newest picked image is kept
            dir.listFiles()?.forEach(File::delete)
            val file = File(dir, "drawer_bg_${System.currentTimeMillis()}")
            context.contentResolver.openInputStream(uri).use { input ->
                requireNotNull(input) { "Unable to open picked image" }
                FileOutputStream(file).use(input::copyTo)
            }
            edit {
                it[Keys.DRAWER_BG_IMAGE] = "file://${file.absolutePath}"
                // Setting the mode in the same edit as the path stores both together, so a picked
                // image also switches the drawer to image mode.
                it[Keys.DRAWER_BG_MODE] = "IMAGE"
            }
        }.isSuccess
    }

    suspend fun importFont(uri: Uri): Boolean {
        // Null on any failure, so a failed import leaves the font setting unchanged.
        val path = withContext(Dispatchers.IO) {
            runCatching {
                val dir = File(context.filesDir, "fonts")
                dir.mkdirs()
                // Earlier fonts are not removed here, so each import adds another file.
                val out = File(dir, "custom_${System.currentTimeMillis()}.ttf")
                context.contentResolver.openInputStream(uri).use { input ->
                    requireNotNull(input) { "Unable to open font" }
                    FileOutputStream(out).use(input::copyTo)
                }
                out.absolutePath
            }.getOrNull()
        } ?: return false
        edit { it[Keys.IMPORTED_FONT_PATH] = path }
        return true
    }

    // Writes every entry of the JSON object into the settings store by its value type
    suspend fun loadPrefs(json: JSONObject): Preferences = context.settingsDataStore.edit { prefs ->
        json.keys().forEach { key ->
            when (val value = json.get(key)) {
                is Boolean -> prefs[booleanPreferencesKey(key)] = value
                is Int -> prefs[intPreferencesKey(key)] = value
                is Long -> prefs[longPreferencesKey(key)] = value
                is Double -> prefs[floatPreferencesKey(key)] = value.toFloat()
                is String -> prefs[stringPreferencesKey(key)] = value
            }
        }
    }
}
