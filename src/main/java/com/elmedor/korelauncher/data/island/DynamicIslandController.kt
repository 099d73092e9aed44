package com.elmedor.korelauncher.data.island

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Turns system broadcasts (power, ringer, unlock) and the camera torch into [IslandSignal]s for
 * the Dynamic Island, and switches the torch for the island's torch button.
 *
 * Signals are events, not state: one that arrives while nothing collects is dropped.
 */
class DynamicIslandController(context: Context) {

    private val context = context.applicationContext
    private val _signals = MutableSharedFlow<IslandSignal>(extraBufferCapacity = 16)
    val signals: SharedFlow<IslandSignal> = _signals.asSharedFlow()

    /** Whether the torch is on, as last reported by the camera service or set here. */
    @Volatile var torchOn: Boolean = false
        private set

    private var started = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A sticky broadcast (the ringer mode) is replayed on registration: that is the
            // current state, not a change, so it shows nothing.
            if (isInitialStickyBroadcast) return
            signalFor(intent)?.let { _signals.tryEmit(it) }
        }
    }

    private val torchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(cameraId: String, enabled: Boolean) = onTorch(enabled)
    }

    /**
     * Starts listening. Safe to call more than once; only the first call registers.
     */
    fun start() {
        if (started) return
        started = true
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
        }
        // These are system broadcasts, so no other app needs to reach this receiver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        runCatching { cameraManager()?.registerTorchCallback(torchCallback, Handler(Looper.getMainLooper())) }
    }

    /**
     * Turns the torch of the first camera with a flash on or off. Does nothing on a device
     * without one, or while the camera is in use.
     */
    fun setTorch(on: Boolean) {
        val cm = cameraManager() ?: return
        val id = runCatching {
            cm.cameraIdList.firstOrNull {
                cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            }
        }.getOrNull() ?: return
        if (runCatching { cm.setTorchMode(id, on) }.isSuccess) onTorch(on)
    }

    /** Both the camera callback and [setTorch] land here; only a change is signalled. */
    private fun onTorch(on: Boolean) {
        if (torchOn == on) return
        torchOn = on
        _signals.tryEmit(IslandSignal.Torch(on))
    }

    private fun signalFor(intent: Intent): IslandSignal? = when (intent.action) {
        Intent.ACTION_POWER_CONNECTED -> IslandSignal.Charging(true, batteryLevel())
        Intent.ACTION_POWER_DISCONNECTED -> IslandSignal.Charging(false, batteryLevel())
        Intent.ACTION_USER_PRESENT -> IslandSignal.Unlocked
        AudioManager.RINGER_MODE_CHANGED_ACTION ->
            when (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1)) {
                AudioManager.RINGER_MODE_SILENT -> IslandSignal.Ringer(RingerMode.SILENT)
                AudioManager.RINGER_MODE_VIBRATE -> IslandSignal.Ringer(RingerMode.VIBRATE)
                AudioManager.RINGER_MODE_NORMAL -> IslandSignal.Ringer(RingerMode.NORMAL)
                else -> null
            }
        else -> null
    }

    private fun batteryLevel(): Int =
        ContextCompat.getSystemService(context, BatteryManager::class.java)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.coerceIn(0, 100) ?: 0

    private fun cameraManager(): CameraManager? =
        ContextCompat.getSystemService(context, CameraManager::class.java)
}
