/*
 * Pairs a title resource id with the list of apps.
 */
package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

data class AppGroup(
    val titleRes: Int,
    val apps: List<AppInfo>
)
