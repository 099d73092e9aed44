/*
 * Bridges battery broadcasts into the DeviceStatus producer. Each received intent goes straight to
 * updateBattery together with a shared lock, boxed battery and network fields and the producer
 * scope, so the receiver keeps no state of its own.
 */
package com.elmedor.korelauncher.ui.statusbar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope

internal class DeviceStatusBatteryReceiver(
    private val lock: Any,
    private val batteryPercent: Ref.IntRef,
    private val charging: Ref.BooleanRef,
    private val scope: ProducerScope<DeviceStatus>,
    private val connected: Ref.BooleanRef,
    private val wifiAvailable: Ref.BooleanRef,
    private val cellularAvailable: Ref.BooleanRef,
) : BroadcastReceiver() {
    /**
     * Passes the intent on unchanged; nothing is read or filtered here.
     */
    override fun onReceive(receiverContext: Context, intent: Intent) {
        updateBattery(
            lock = lock,
            batteryPercent = batteryPercent,
            charging = charging,
            scope = scope,
            connected = connected,
            wifiAvailable = wifiAvailable,
            cellularAvailable = cellularAvailable,
            intent = intent,
        )
    }
}
