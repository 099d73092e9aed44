/*
 * Draws one labelled chip for the fill source at the given index. The chip is marked selected when
 * the source equals the element's fillBind. A click runs a FillSourceSelect for that source.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

internal class FillSourceItemContent(
    private val items: List<String>,
    private val element: WidgetElement,
    private val onChange: ((WidgetElement) -> WidgetElement) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val src = items[index]
        // Any source other than "battery" or "storage" falls through to the RAM label.
        val title =
            if (src == "battery") {
                stringResource(R.string.we_fill_battery)
            } else if (src == "storage") {
                stringResource(R.string.we_fill_storage)
            } else {
                stringResource(R.string.we_fill_ram)
            }
        // The click handler is remembered per onChange and source.
        PaletteChip(
            title = title,
            selected = element.fillBind == src,
            onClick = remember(onChange, src) { FillSourceSelect(onChange, src) }
        )
    }
}
