/*
 * Reports whether the given app list has at least one entry.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

class AppsNotEmptyCheck {
    suspend operator fun invoke(it: List<AppInfo>): Boolean = it.isNotEmpty()
}
