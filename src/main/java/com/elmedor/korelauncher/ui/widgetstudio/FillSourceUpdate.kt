/*
 * Element transform that returns a copy with only fillBind replaced by the stored source.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

internal class FillSourceUpdate(private val src: String) : (WidgetElement) -> WidgetElement {
    override fun invoke(it: WidgetElement): WidgetElement =
        it.copy(fillBind = src)
}
