/*
 * Reduces each AppLockState emission to its lockedKeys set and forwards it downstream, including
 * repeated or empty sets.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.lock.AppLockState
import kotlinx.coroutines.flow.FlowCollector

class LockedKeysCollector(
    private val downstream: FlowCollector<Set<String>>
) : FlowCollector<AppLockState> {
    override suspend fun emit(value: AppLockState) {
        downstream.emit(value.lockedKeys)
    }
}
