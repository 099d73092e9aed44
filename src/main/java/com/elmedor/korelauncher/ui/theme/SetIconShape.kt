/*
 * Returns a copy of a theme document with only its icon shape replaced, leaving every other field
 * as it was.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class SetIconShape(
    private val shape: IconShape,
) : (ThemeDocument) -> ThemeDocument {
    override fun invoke(doc: ThemeDocument): ThemeDocument = doc.copy(iconShape = shape)
}
