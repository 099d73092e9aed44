package com.elmedor.korelauncher.data.widgetstudio

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.core.content.ContextCompat
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Today's step count for the `{steps}` widget binding, from the hardware step counter.
 *
 * The sensor reports steps since boot, so the count at the first reading of each day is kept as
 * that day's base; a reboot (the counter going back down) carries the steps counted so far into
 * the day's total. On a device without a step counter [steps] stays 0.
 */
class StepsProvider(context: Context) {

    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("kore_steps", Context.MODE_PRIVATE)
    private val _steps = MutableStateFlow(0)
    val steps: StateFlow<Int> = _steps.asStateFlow()

    @Volatile private var started = false

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) = onCounter(event.values[0].toLong())
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /**
     * Starts listening to the step counter, once. Needs the activity-recognition permission on
     * API 29+; without it (or without the sensor) nothing is registered and a later call tries
     * again.
     */
    fun ensureStarted() {
        if (started) return
        val sm = ContextCompat.getSystemService(context, SensorManager::class.java) ?: return
        val sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return
        started = sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /** Folds one reading of the since-boot [counter] into today's total. */
    internal fun onCounter(counter: Long, today: Long = LocalDate.now().toEpochDay()) {
        var base = prefs.getLong(KEY_BASE, counter)
        var carried = prefs.getLong(KEY_CARRIED, 0L)
        val last = prefs.getLong(KEY_LAST, counter)
        if (prefs.getLong(KEY_DAY, -1L) != today) {
            // A new day starts from this reading.
            base = counter
            carried = 0L
        } else if (counter < last) {
            // The counter restarted at boot: keep what was counted before it.
            carried += last - base
            base = 0L
        }
        prefs.edit()
            .putLong(KEY_DAY, today)
            .putLong(KEY_BASE, base)
            .putLong(KEY_CARRIED, carried)
            .putLong(KEY_LAST, counter)
            .apply()
        _steps.value = (carried + counter - base).toInt()
    }

    private companion object {
        const val KEY_DAY = "day"
        const val KEY_BASE = "base"
        const val KEY_CARRIED = "carried"
        const val KEY_LAST = "last"
    }
}
