/*
 * Pipes deviceStatusFlow into Compose produced state. flowOn moves upstream work to
 * Dispatchers.Default, while each emitted DeviceStatus is assigned to value in the collector's
 * context.
 */
package com.elmedor.korelauncher.ui.statusbar

import android.content.Context

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn

internal suspend fun ProduceStateScope<DeviceStatus>.collectDeviceStatus(context: Context) {
    deviceStatusFlow(context)
        .flowOn(Dispatchers.Default)
        .collectLatest { status ->
            value = status
        }
}
