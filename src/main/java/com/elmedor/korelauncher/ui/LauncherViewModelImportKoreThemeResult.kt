/*
 * Imports a theme from a file. It first tries to parse the manifest as a studio ThemeDocument and
 * falls back to applying it as a raw JSON manifest. The returned document is non-null only on the
 * studio path.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import com.elmedor.korelauncher.data.settings.applyStudioTheme
import com.elmedor.korelauncher.data.theme.ThemeDocument
import org.json.JSONObject

internal suspend fun LauncherViewModel.importKoreThemeResult(uri: Uri): Pair<Boolean, ThemeDocument?> {
    return runCatching {
        val ctx = getApplication<Application>()
        // This returns from the whole function when the manifest cannot be read.
        val raw = readManifest(ctx, uri) ?: return false to null
        val studioDoc = ThemeDocument.fromJson(raw)
        if (studioDoc != null) {
            val saved = themeStudioRepository.save(studioDoc)
            settingsRepository.applyStudioTheme(saved)
            appRepository.applyIconPack(saved.iconPackPackage)
            return@runCatching true to saved
        }
        val data = JSONObject(raw)
        applyManifest(ctx, data)
        saveImportedManifest(ctx, raw, data)
        true to null
    }.getOrElse { false to null }
}
