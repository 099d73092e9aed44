package com.elmedor.korelauncher.ui.widgetstudio

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/** Pin the chosen item onto the element. */
internal class PickEntry(
    private val onChange: ((WidgetElement) -> WidgetElement) -> Unit,
    private val entry: WidgetIconCatalog.Entry,
) : () -> Unit {
    /**
     * Passes the name update to onChange rather than editing the element here.
     */
    override fun invoke() = onChange(ApplyEntryChange(entry))
}
