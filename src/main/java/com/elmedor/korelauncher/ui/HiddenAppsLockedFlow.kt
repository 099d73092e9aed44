/*
 * Exposes an AppLockState flow as a Boolean flow by collecting upstream through a
 * HiddenAppsLockedCollector on every collect call.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.lock.AppLockState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HiddenAppsLockedFlow(
    private val upstream: Flow<AppLockState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HiddenAppsLockedCollector(collector))
    }
}
