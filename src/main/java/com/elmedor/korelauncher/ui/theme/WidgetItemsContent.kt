package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.elmedor.korelauncher.data.theme.StudioWidgetKind

internal class WidgetItemsContent(
    private val items: List<*>,
    private val state: ThemeStudioEditorState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, dirty: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark whether the scope and index changed since the last composition.
        var dirty = dirty
        // Mask 6 holds the scope flags (4 changed, 2 same); they are checked only when the caller
        // left both clear.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Mask 0x30 holds the index flags: 32 changed, 16 same.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when scope and index are both marked same, bit 7 is set and bit
        // 0 is clear.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The cast throws ClassCastException if the list holds anything other than a
            // StudioWidgetKind.
            val widget = items[index] as StudioWidgetKind
            composer.startReplaceGroup(301106152)
            sourceInformation(composer, "CN(widget)*463@21154L734,463@21079L809:ThemeStudioScreen.kt#f2x2zr")
            val title = widget.name.lowercase().replaceFirstChar { it.uppercase() }
            sourceInformationMarkerStart(composer, 1533736080, "CC(remember):ThemeStudioScreen.kt#9igjgp")
            // Only state and widget decide when the handler is rebuilt; no document is captured
            // here.
            val invalid = composer.changed(state) or composer.changed(widget.ordinal)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on the first composition.
            if (invalid || onClick === Composer.Empty) {
                onClick = AddWidgetElement(state, widget)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            StudioAssetCard(
                title = title,
                onClick = onClick as () -> Unit,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // With unchanged inputs, the previous output for this item is reused.
            composer.skipToGroupEnd()
        }
    }
}
