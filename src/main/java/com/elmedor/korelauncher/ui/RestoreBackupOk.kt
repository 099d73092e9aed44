/*
 * Restores a launcher backup read as UTF-8 JSON from a content URI, optionally writing bundled
 * files, settings and home layout. Both blobs pass through rewriteFileBase with the backup's and
 * this install's files paths before loading. Returns false if the stream can't open or any step
 * throws.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal suspend fun LauncherViewModel.restoreBackupOk(
    uri: Uri,
    includeFiles: Boolean,
    includeSettings: Boolean,
    includeHome: Boolean,
    wallpaperMissing: Ref.BooleanRef
): Boolean {
    return try {
        val app = getApplication<Application>()
        val input = app.contentResolver.openInputStream(uri) ?: return false
        val text = input.use { it.readBytes().toString(Charsets.UTF_8) }
        val root = JSONObject(text)

        // Files are written before prefs load, so a later failure still leaves them in place.
        if (includeFiles) {
            root.optJSONObject("files")?.let { restoreBackupFiles(app.filesDir, it) }
        }

        val targetBase = app.filesDir.absolutePath
        // Without filesBase, both paths match.
        val backupBase = root.optString("filesBase", targetBase)
        val settingsBlob = root.optJSONObject("settings")
        val homeBlob = root.optJSONObject("home")
        rewriteFileBase(settingsBlob, backupBase, targetBase)
        rewriteFileBase(homeBlob, backupBase, targetBase)

        if (includeSettings && settingsBlob != null) settingsRepository.loadPrefs(settingsBlob)
        if (includeHome && homeBlob != null) homeRepository.loadPrefs(homeBlob)
        // Always false when settings were not restored.
        wallpaperMissing.element = includeSettings && isWallpaperMissing(settingsBlob)
        true
    } catch (t: Throwable) {
        false
    }
}
