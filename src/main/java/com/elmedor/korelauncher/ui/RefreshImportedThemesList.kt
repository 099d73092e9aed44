/*
 * Lists imported themes from the JSON files in the imported-themes directory, newest modification
 * first; malformed files are skipped, and any failure listing the directory yields an empty list.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.theme.ImportedTheme
import org.json.JSONObject

internal fun LauncherViewModel.refreshImportedThemesList(): List<ImportedTheme> {
    return runCatching {
        val dir = importedThemesDir(getApplication())
        dir.listFiles { f -> f.extension == "json" }
            ?.sortedByDescending { it.lastModified() }
            ?.mapNotNull { file ->
                runCatching {
                    // For example, ocean.json without a name becomes a theme named ocean with the
                    // fallback accent.
                    val o = JSONObject(file.readText())
                    ImportedTheme(
                        id = file.nameWithoutExtension,
                        name = o.optString("name").ifBlank { file.nameWithoutExtension },
                        accentHex = o.optString("accent").ifBlank { "#5564F0" }
                    )
                }.getOrNull()
            }
            ?: emptyList()
    }.getOrDefault(emptyList())
}
