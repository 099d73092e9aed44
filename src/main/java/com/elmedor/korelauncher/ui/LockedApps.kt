/*
 * Keeps only apps whose key is among the lock state's locked keys, in input order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.lock.AppLockState

internal suspend fun lockedApps(
    allApps: List<AppInfo>,
    lockState: AppLockState
): List<AppInfo> {
    return allApps.filter { it.key in lockState.lockedKeys }
}
