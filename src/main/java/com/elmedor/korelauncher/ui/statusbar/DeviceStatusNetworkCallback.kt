/*
 * Bridges ConnectivityManager events into the DeviceStatus producer. Gaining a network, a
 * capability change and losing a network all make the same refreshNetworks call with the shared
 * lock, the connectivity manager, boxed network and battery fields and the producer scope. The
 * callback ignores the network and capabilities it is handed and holds no state of its own.
 */
package com.elmedor.korelauncher.ui.statusbar

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope

internal class DeviceStatusNetworkCallback(
    private val scope: ProducerScope<DeviceStatus>,
    private val lock: Any,
    private val connectivity: ConnectivityManager,
    private val connected: Ref.BooleanRef,
    private val wifiAvailable: Ref.BooleanRef,
    private val cellularAvailable: Ref.BooleanRef,
    private val batteryPercent: Ref.IntRef,
    private val charging: Ref.BooleanRef,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        refreshNetworks(scope, lock, connectivity, connected, wifiAvailable, cellularAvailable, batteryPercent, charging)
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        refreshNetworks(scope, lock, connectivity, connected, wifiAvailable, cellularAvailable, batteryPercent, charging)
    }

    /**
     * A lost network goes through the same refresh; no flag is cleared directly here.
     */
    override fun onLost(network: Network) {
        refreshNetworks(scope, lock, connectivity, connected, wifiAvailable, cellularAvailable, batteryPercent, charging)
    }
}
