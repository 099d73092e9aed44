/*
 * Renders one app row of a lazy list for a given index, acting as a four-argument function of item
 * scope, index, composer and change flags. It first fills in the change flags for scope and index,
 * and those flags decide whether the body runs or the group is skipped. The body takes the app at
 * that index from items and reads viewportCenter. It keeps click and long-click callbacks in the
 * composer, so they are rebuilt only when the app or a callback changes, and passes them with
 * listState to AppNameRow.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

class AppItemContent(
    private val items: List<AppInfo>,
    private val listState: LazyListState,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val viewportCenter: State<Float>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedBits: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var bits = changedBits
        // If the caller left both scope bits clear, the composer is asked whether scope changed,
        // and 0x4 (changed) or 0x2 (same) is recorded; index gets 0x20 or 0x10 the same way.
        if ((bits and 0x6) == 0) {
            bits = bits or if (composer.changed(scope)) 0x4 else 0x2
        }
        if ((bits and 0x30) == 0) {
            bits = bits or if (composer.changed(index)) 0x20 else 0x10
        }
        // The first argument is false only when bits masked by 0x93 equal 0x92, which needs 0x80
        // from the caller; with changedBits 0 and nothing changed, bits is 0x12, so it is true.
        if (composer.shouldExecute((bits and 0x93) != 0x92, bits and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    bits,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val app = items.get(index)
            composer.startReplaceGroup(1416875068)
            sourceInformation(composer, "CN(app)*171@7199L19,172@7254L35,167@7030L278:MinimalHome.kt#bxqq2p")
            // Reading the value here makes a change of viewportCenter run this item again.
            val center = viewportCenter.value

            // 앱 또는 콜백이 바뀔 때만 클릭 람다를 새로 만든다.
            sourceInformationMarkerStart(composer, -231383868, "CC(remember):MinimalHome.kt#9igjgp")
            // The non-short-circuit or keeps both changed checks running on every pass.
            val clickChanged = composer.changed(onAppClick) or composer.changed(app)
            var rememberedClick = composer.rememberedValue()
            if (clickChanged || rememberedClick === Composer.Empty) {
                rememberedClick = { onAppClick(app) }
                composer.updateRememberedValue(rememberedClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -231382092, "CC(remember):MinimalHome.kt#9igjgp")
            val longClickChanged = composer.changed(onAppLongClick) or composer.changed(app)
            var rememberedLongClick = composer.rememberedValue()
            if (longClickChanged || rememberedLongClick === Composer.Empty) {
                rememberedLongClick = { offset: Offset -> onAppLongClick(app, offset) }
                composer.updateRememberedValue(rememberedLongClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onLongClick = rememberedLongClick as (Offset) -> Unit
            sourceInformationMarkerEnd(composer)

            AppNameRow(
                app = app,
                listState = listState,
                viewportCenter = center,
                onClick = onClick,
                onLongClick = onLongClick,
                composer = composer,
                changed = 0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Nothing changed, so the earlier output is kept.
            composer.skipToGroupEnd()
        }
    }
}
