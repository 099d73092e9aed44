/*
 * Exposes an AppLockState flow as a flow of locked key sets, collecting upstream through a
 * LockedKeysCollector each time it is collected.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.lock.AppLockState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LockedKeysFlow(
    private val upstream: Flow<AppLockState>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(LockedKeysCollector(collector))
    }
}
