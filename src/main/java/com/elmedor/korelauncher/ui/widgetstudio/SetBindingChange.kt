package com.elmedor.korelauncher.ui.widgetstudio

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/** Sets the element's binding to the token. */
internal class SetBindingChange(private val token: String) : (WidgetElement) -> WidgetElement {
    /**
     * Returns a copy with only the binding replaced; other fields are kept.
     */
    override fun invoke(it: WidgetElement) = it.copy(binding = token)
}
