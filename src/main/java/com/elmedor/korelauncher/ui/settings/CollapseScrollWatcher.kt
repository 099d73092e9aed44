/*
 * Turns the scroll's in-progress flag into a snapshot flow and passes each change to
 * CollapseScrollCollector. watch suspends until its coroutine is cancelled.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow

// Watches the scroll-in-progress state of SettingsCollapsingPage.
private class CollapseScrollWatcher(
    private val scroll: ScrollState,
    private val rangePx: Float
) {
    suspend fun watch() {
        snapshotFlow { scroll.isScrollInProgress }.collect(
            CollapseScrollCollector(scroll = scroll, rangePx = rangePx)
        )
    }
}
