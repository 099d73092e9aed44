/*
 * Adds a shape element of the chosen kind at 0.78 opacity. It is tinted with the document's light
 * accent colour, which is first converted to the packed Long form the element stores.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.StudioShapeKind
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import kotlin.math.roundToInt

internal class AddShapeElementAction(
    private val state: ThemeStudioEditorState,
    private val document: ThemeDocument,
    private val shape: StudioShapeKind
) : () -> Unit {
    override fun invoke() {
        // Packs the light accent colour into an unsigned ARGB value.
        val light = document.accent.light
        // Each channel is multiplied by 255 and rounded, so 0.5 becomes 128. Color.argb returns a
        // signed Int, and the mask drops the sign extension that toLong adds, so opaque white
        // becomes 0xFFFFFFFF rather than -1.
        val argb = android.graphics.Color.argb(
            (light.alpha * 255f).roundToInt(),
            (light.red * 255f).roundToInt(),
            (light.green * 255f).roundToInt(),
            (light.blue * 255f).roundToInt()
        ).toLong() and 0xFFFFFFFFL
        // The 0.22 left offset plus the 0.56 width leaves 0.22 on the right, which centres the
        // shape along that axis.
        state.addElement(
            ThemeElement(
                kind = StudioElementKind.SHAPE,
                x = 0.22f,
                y = 0.28f,
                width = 0.56f,
                height = 0.24f,
                opacity = 0.78f,
                color = argb,
                shapeKind = shape,
            )
        )
    }
}
