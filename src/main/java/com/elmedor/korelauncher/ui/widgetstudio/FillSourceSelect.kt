/*
 * Click action that hands onChange a FillSourceUpdate for its source, so the caller applies the
 * change.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

internal class FillSourceSelect(
    private val onChange: ((WidgetElement) -> WidgetElement) -> Unit,
    private val src: String
) : () -> Unit {
    override fun invoke() {
        onChange(FillSourceUpdate(src))
    }
}
