/*
 * Returns a copy of a theme document with only its theme mode replaced, leaving every other field
 * as it was.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class SetThemeMode(
    private val mode: ThemeMode,
) : (ThemeDocument) -> ThemeDocument {
    override fun invoke(doc: ThemeDocument): ThemeDocument = doc.copy(themeMode = mode)
}
