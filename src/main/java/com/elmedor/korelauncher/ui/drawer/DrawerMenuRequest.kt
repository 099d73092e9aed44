/*
 * Pairs an app with an Offset anchor and an interactive flag that defaults to true.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

internal data class DrawerMenuRequest(
    val app: AppInfo,
    val anchor: Offset,
    val interactive: Boolean = true,
)
