/*
 * Document transform that returns a copy with only the background kind replaced, so background
 * colors and all other fields carry over.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class SetBackgroundKind(
    private val kind: StudioBackgroundKind,
) : (ThemeDocument) -> ThemeDocument {
    override fun invoke(it: ThemeDocument): ThemeDocument = it.copy(background = it.background.copy(kind = kind))
}
