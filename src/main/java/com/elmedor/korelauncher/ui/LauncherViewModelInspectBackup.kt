/*
 * Reads a backup file as JSON and builds a BackupPreview without applying anything. It checks for
 * the settings and home objects, sorts the keys under files by path prefix, and reads the theme
 * and background values from settings. onDone receives null if the stream is missing, the JSON is
 * invalid, anything throws, or the file has neither settings nor home.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun LauncherViewModel.inspectBackupFlow(uri: Uri, onDone: (BackupPreview?) -> Unit) {
    val preview = withContext(Dispatchers.IO) {
        runCatching {
            val context = getApplication<Application>()
            context.contentResolver.openInputStream(uri)?.use { input ->
                val obj = JSONObject(String(input.readBytes(), Charsets.UTF_8))
                val settingsObj = obj.optJSONObject("settings")
                val homeObj = obj.optJSONObject("home")
                val filesObj = obj.optJSONObject("files")
                // Returning null here gives the caller no preview, the same result as a parse
                // error.
                if (settingsObj == null && homeObj == null) return@runCatching null

                var iconFiles = 0
                var fontFiles = 0
                var hasBg = false
                // Keys are counted by prefix: for example, "app_icons/a.png" adds one icon. Keys
                // with other prefixes count only toward fileCount.
                filesObj?.keys()?.forEach { k ->
                    when {
                        k.startsWith("app_icons/") -> iconFiles++
                        k.startsWith("backgrounds/") -> hasBg = true
                        k.startsWith("fonts/") -> fontFiles++
                    }
                }
                // Each setting is read as an object whose value sits under "v". A missing setting
                // gives an empty string.
                val theme = settingsObj?.optJSONObject("theme_id")?.optString("v").orEmpty()
                val bg = settingsObj?.optJSONObject("background_source")?.optString("v").orEmpty()
                // wallpaperIncluded is true when any key starts with backgrounds/ or when
                // background_source starts with "builtin:".
                BackupPreview(
                    uri = uri,
                    hasSettings = settingsObj != null,
                    hasHome = homeObj != null,
                    settingsCount = settingsObj?.length() ?: 0,
                    homeCount = homeObj?.length() ?: 0,
                    themeId = theme,
                    customIconCount = iconFiles,
                    customFontCount = fontFiles,
                    fileCount = filesObj?.length() ?: 0,
                    wallpaperIncluded = hasBg || bg.startsWith("builtin:")
                )
            }
        }.getOrNull()
    }
    // onDone gets null on failure and a preview otherwise, and it is called after the switch back
    // from the IO dispatcher.
    onDone(preview)
}
