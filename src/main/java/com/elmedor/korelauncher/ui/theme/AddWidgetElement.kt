/*
 * Click action that adds one new widget element of the given kind to the editor state, with a
 * fixed default frame and colors.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.StudioWidgetKind
import com.elmedor.korelauncher.data.theme.ThemeElement

internal class AddWidgetElement(
    private val state: ThemeStudioEditorState,
    private val widget: StudioWidgetKind,
) : () -> Unit {
    override fun invoke() {
        // Each call adds a fresh element at the same spot: x 0.12 plus width 0.76 puts its right
        // edge at 0.88.
        state.addElement(
            ThemeElement(
                kind = StudioElementKind.WIDGET,
                x = 0.12f,
                y = 0.31f,
                width = 0.76f,
                height = 0.14f,
                color = 0xFFFFFFFFL,
                secondaryColor = 0x66000000L,
                widgetKind = widget,
            )
        )
    }
}
