/*
 * Checks that StepsProvider reports today's steps as the step counter's rise since the day's first
 * reading. It does this two ways. The first runs end to end through Robolectric's shadow
 * SensorManager, with a TYPE_STEP_COUNTER sensor added before the provider starts and events sent
 * after ensureStarted. The second calls onCounter directly with explicit day numbers, to cover a
 * counter reset and a change of day.
 */
package com.elmedor.korelauncher.data.widgetstudio

import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StepsProviderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun stepsComeFromTheStepCounterSinceTheDaysFirstReading() {
        val sm = shadowOf(context.getSystemService(SensorManager::class.java))
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        sm.addSensor(sensor)
        val provider = StepsProvider(context)
        provider.ensureStarted()

        for (count in listOf(10_000f, 10_250f)) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(count)).build())
        }

        // 10,000 is the day's first reading, so 10,250 − 10,000 = 250.
        assertEquals(250, provider.steps.value)
    }

    @Test
    fun aRebootCarriesTheDaysStepsAndANewDayStartsAtZero() {
        val provider = StepsProvider(context)
        provider.onCounter(5_000, today = 100)
        provider.onCounter(5_400, today = 100)
        provider.onCounter(30, today = 100) // counter restarted at boot
        // The 400 counted before the drop to 30, plus the 30 counted after it, makes 430.
        assertEquals(430, provider.steps.value)
        // Day 101's first reading, 900, becomes the new baseline, so 950 gives 50.
        provider.onCounter(900, today = 101)
        provider.onCounter(950, today = 101)
        assertEquals(50, provider.steps.value)
    }
}
