package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.elmedor.korelauncher.data.theme.StudioShapeKind
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class ShapeItemsContent(
    private val items: List<*>,
    private val state: ThemeStudioEditorState,
    private val document: ThemeDocument,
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
        // This equals 0x92 only when scope and index are both marked same (2 and 16), bit 7 is set
        // and bit 0 is clear; then the body may be skipped.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The cast throws ClassCastException if the list holds anything other than a
            // StudioShapeKind.
            val shape = items[index] as StudioShapeKind
            composer.startReplaceGroup(-949923283)
            sourceInformation(composer, "CN(shape)*435@19408L1253,435@19319L1342:ThemeStudioScreen.kt#f2x2zr")
            // For example, "ROUND_RECT" becomes "Round_rect"; underscores are kept.
            val title = shape.name.lowercase().replaceFirstChar { it.uppercase() }
            sourceInformationMarkerStart(composer, 662096733, "CC(remember):ThemeStudioScreen.kt#9igjgp")
            // The handler is rebuilt when state, document or shape changes, so it doesn't capture
            // an outdated document.
            val invalid = composer.changed(state) or composer.changedInstance(document) or composer.changed(shape.ordinal)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on the first composition.
            if (invalid || onClick === Composer.Empty) {
                onClick = ApplyShapeKind(state, document, shape)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            StudioAssetCard(
                title = title,
                selected = true,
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
