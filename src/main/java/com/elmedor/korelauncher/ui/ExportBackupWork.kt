/*
 * Builds one JSON object holding a version marker, the files directory path, both repositories'
 * prefs dumps and the collected files, then writes it as UTF-8 to the uri's stream on the IO
 * dispatcher. A missing stream or any thrown error yields false.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Serializes settings prefs, home prefs, and the files under filesDir to a backup stream.
 * Returns true on success.
 */
internal suspend fun LauncherViewModel.exportBackupWork(uri: Uri): Boolean = withContext(Dispatchers.IO) {
    try {
        val application = getApplication<Application>()
        val backup = JSONObject().apply {
            put("v", 2)
            put("filesBase", application.filesDir.absolutePath)
            put("settings", settingsRepository.dumpPrefs())
            put("home", homeRepository.dumpPrefs())
            put("files", collectBackupFiles(application.filesDir))
        }
        // use returns Unit, never null, so the elvis fires only when no stream could be opened.
        application.contentResolver.openOutputStream(uri)?.use { stream ->
            stream.write(backup.toString().toByteArray(Charsets.UTF_8))
        } ?: return@withContext false
        true
    } catch (e: Throwable) {
        false
    }
}
