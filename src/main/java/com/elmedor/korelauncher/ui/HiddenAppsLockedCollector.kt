/*
 * Reduces each AppLockState emission to its hiddenAppsLocked flag and forwards it downstream,
 * passing repeated values through too.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.lock.AppLockState
import kotlinx.coroutines.flow.FlowCollector

class HiddenAppsLockedCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<AppLockState> {
    override suspend fun emit(value: AppLockState) {
        downstream.emit(value.hiddenAppsLocked)
    }
}
