package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.theme.toHex
import java.io.File
import org.json.JSONObject

/**
 * Where imported themes live, one `<id>.json` each: studio documents (ThemeStudioRepository writes
 * the same directory) and plain manifests.
 */
internal fun importedThemesDir(context: Application): File =
    File(context.filesDir, "imported_themes").apply { mkdirs() }

/** The text of the theme file at [uri], or null when it can't be opened or read. */
internal fun readManifest(context: Application, uri: Uri): String? = runCatching {
    context.contentResolver.openInputStream(uri)?.use { String(it.readBytes(), Charsets.UTF_8) }
}.getOrNull()

/**
 * Applies a theme manifest: a JSON object with the top-level look fields of a studio document,
 * each optional: `themeMode`, `accentChoice` (or `accent` as "#RRGGBB"), `iconShape`, `font`
 * (enum names) and `iconPack` (a package, blank for system icons). Unknown values are skipped.
 */
internal suspend fun applyManifest(context: Application, manifest: JSONObject) {
    val app = context as KoreApp
    val settings = app.settingsRepository
    fun text(key: String) = manifest.optString(key).trim()
    ThemeMode.entries.firstOrNull { it.name == text("themeMode") }?.let { settings.setThemeMode(it) }
    (AccentChoice.entries.firstOrNull { it.name == text("accentChoice") }
        ?: AccentChoice.entries.firstOrNull { it.toHex().equals(text("accent"), ignoreCase = true) })
        ?.let { settings.setAccent(it) }
    IconShape.entries.firstOrNull { it.name == text("iconShape") }?.let { settings.setIconShape(it) }
    FontChoice.entries.firstOrNull { it.name == text("font") }?.let { settings.setFontChoice(it) }
    if (manifest.has("iconPack")) {
        val pack = text("iconPack")
        settings.setIconPack(pack)
        app.appRepository.applyIconPack(pack)
    }
}

/**
 * Keeps an imported manifest as `<id>.json` under [importedThemesDir], so it is listed and can be
 * applied again. The id is the manifest's `id`, else its `name`, made file-safe the way
 * ThemeStudioRepository makes studio ids; [raw] is stored as it came.
 */
internal fun saveImportedManifest(context: Application, raw: String, data: JSONObject) {
    val id = data.optString("id").ifBlank { data.optString("name") }
        .replace(Regex("[^A-Za-z0-9_-]"), "_").take(80)
        .ifBlank { "theme_${System.currentTimeMillis()}" }
    File(importedThemesDir(context), "$id.json").writeText(raw)
}
