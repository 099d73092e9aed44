/*
 * Document transform that copies the palette's accent and background colors into the document and
 * keeps every other field.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class SetPalette(
    private val palette: StudioPalette,
) : (ThemeDocument) -> ThemeDocument {
    override fun invoke(document: ThemeDocument): ThemeDocument = document.copy(
        accent = palette.accent,
        background = document.background.copy(
            kind = if (document.background.kind == StudioBackgroundKind.IMAGE) {
                StudioBackgroundKind.GRADIENT
            } else {
                document.background.kind
            },
            colors = palette.colors,
        ),
    )
}
