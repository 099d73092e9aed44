/*
 * Holds an app and its screen anchor for a menu; interactive defaults to true.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

internal data class AppMenuRequest(
    val app: AppInfo,
    val anchor: Offset,
    val interactive: Boolean = true,
)
