package com.elmedor.korelauncher.ui.widgetstudio

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/** Pins the token onto the element as its binding. */
internal class PickToken(
    private val onChange: ((WidgetElement) -> WidgetElement) -> Unit,
    private val token: String,
) : () -> Unit {
    /**
     * Hands the binding update to onChange rather than editing the element here.
     */
    override fun invoke() = onChange(SetBindingChange(token))
}
