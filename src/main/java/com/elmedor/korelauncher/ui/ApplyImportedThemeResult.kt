package com.elmedor.korelauncher.ui

import android.app.Application
import com.elmedor.korelauncher.data.settings.applyStudioTheme
import com.elmedor.korelauncher.data.theme.ThemeDocument
import java.io.File
import org.json.JSONObject

/**
 * Applies the imported theme stored as `<id>.json`. A studio theme document also applies its icon pack
 * and is returned; anything else is applied as a raw manifest. Any failure yields `false to null`.
 */
internal suspend fun LauncherViewModel.applyImportedThemeResult(id: String): Pair<Boolean, ThemeDocument?> = runCatching {
    val application = getApplication<Application>()
    val file = File(importedThemesDir(application), "$id.json")
    // A missing file reports failure without reading anything.
    if (!file.exists()) return@runCatching false to null
    val raw = file.readText()
    // Studio documents are tried first; only when fromJson returns null is the text parsed as a
    // raw manifest.
    val studio = ThemeDocument.fromJson(raw)
    if (studio != null) {
        settingsRepository.applyStudioTheme(studio)
        appRepository.applyIconPack(studio.iconPackPackage)
        true to studio
    } else {
        // Malformed JSON throws here and ends up as false to null.
        val manifest = JSONObject(raw)
        applyManifest(application, manifest)
        settingsRepository.setThemeId("imported:$id")
        true to null
    }
}.getOrElse { false to null }
