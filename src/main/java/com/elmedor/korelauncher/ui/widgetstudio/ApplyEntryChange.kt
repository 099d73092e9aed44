package com.elmedor.korelauncher.ui.widgetstudio

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/** Sets the catalog entry's name as the element's icon. */
internal class ApplyEntryChange(private val entry: WidgetIconCatalog.Entry) : (WidgetElement) -> WidgetElement {
    /**
     * Only the name comes from the entry; other fields stay as they were.
     */
    override fun invoke(it: WidgetElement) = it.copy(iconName = entry.name)
}
