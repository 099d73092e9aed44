/*
 * Checks that DynamicIslandController turns system broadcasts and torch changes into IslandSignal
 * values. collect subscribes on an unconfined dispatcher, so each signal emitted in the calling
 * thread lands in the list at once, and broadcast sends an intent and drains the main looper so
 * registered receivers run before the next step. The broadcast test needs start() for the
 * receivers, while setTorch works without it.
 */
package com.elmedor.korelauncher.data.island

import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicIslandControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun collect(controller: DynamicIslandController): MutableList<IslandSignal> {
        val got = mutableListOf<IslandSignal>()
        // Dispatchers.Unconfined runs the collector in the caller's thread until it first
        // suspends, so signals land in the list without any extra scheduling.
        CoroutineScope(Dispatchers.Unconfined).launch { controller.signals.collect { got += it } }
        return got
    }

    private fun broadcast(intent: Intent) {
        context.sendBroadcast(intent)
        // Receivers run on the main looper, so the broadcast is delivered only after it idles.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun systemBroadcastsBecomeSignals() {
        // Fixes the battery level that every Charging signal reports.
        shadowOf(context.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        val controller = DynamicIslandController(context).apply { start() }
        val got = collect(controller)

        broadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        broadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT))
        broadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE))
        broadcast(Intent(Intent.ACTION_USER_PRESENT))
        broadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))

        // One signal per broadcast, in the order sent; both charging signals carry the level 57.
        assertEquals(
            listOf(
                IslandSignal.Charging(true, 57),
                IslandSignal.Ringer(RingerMode.SILENT),
                IslandSignal.Ringer(RingerMode.VIBRATE),
                IslandSignal.Unlocked,
                IslandSignal.Charging(false, 57),
            ),
            got,
        )
    }

    @Test
    fun torchIsSwitchedOnTheFlashCameraAndSignalledOncePerChange() {
        val cm = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val noFlash = ShadowCameraCharacteristics.newCameraCharacteristics()
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cm).addCamera("0", noFlash)
        // Only camera 1 reports a flash, so the torch must be set on that one.
        shadowOf(cm).addCamera("1", flash)
        val controller = DynamicIslandController(context)
        val got = collect(controller)

        controller.setTorch(true)
        // A repeated request with the same state sends no second signal.
        controller.setTorch(true)

        assertTrue(controller.torchOn)
        assertTrue(shadowOf(cm).getTorchMode("1"))
        assertEquals(listOf(IslandSignal.Torch(true)), got)
    }
}
