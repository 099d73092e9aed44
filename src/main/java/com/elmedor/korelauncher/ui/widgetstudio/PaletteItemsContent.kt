package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/** One palette chip per token: marked when it is the element's binding, a click binds it. */
class PaletteItemsContent(
    private val items: List<String>,
    private val el: WidgetElement,
    private val onChange: ((WidgetElement) -> WidgetElement) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val t = items[i]
        // Marked only on exact match with the binding; the click handler is remembered per
        // onChange and token.
        PaletteChip(t, el.binding == t, remember(onChange, t) { PickToken(onChange, t) })
    }
}
