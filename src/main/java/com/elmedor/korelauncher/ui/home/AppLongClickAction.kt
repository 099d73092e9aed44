/*
 * Binds one app to a long-press callback, so the resulting action needs only the press offset.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

internal class AppLongClickAction(
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val app: AppInfo,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) = onAppLongClick(app, offset)
}
