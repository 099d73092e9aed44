/*
 * Adapts a two-argument long-press callback into one that takes only the press offset, with the
 * app fixed at construction.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

internal class DayCutHomeAppLongClickOffset(
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val app: AppInfo,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onAppLongClick(app, offset)
    }
}
