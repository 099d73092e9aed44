package com.elmedor.korelauncher.ui.components

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Shared haptic language: a dock pickup, launches, edge hits, settles,
 * sparkles.
 *
 * Each screen only declares the event, never the pattern. Older Android
 * versions fall back to a plain one-shot vibration.
 */
internal object KoreHaptics {
    /** Drawer grabbed and dragged out by hand. */
    fun pickup(context: Context) = predefined(context, VibrationEffect.EFFECT_TICK, 12L)

    /** Tap a gate; click-shaped so it reads as intentional. */
    fun launch(context: Context) = predefined(context, VibrationEffect.EFFECT_CLICK, 18L)

    /** A subtle note for a secondary "surprise" gesture. */
    fun sparkle(context: Context) = predefined(context, VibrationEffect.EFFECT_TICK, 10L)

    /** Drawer flung to a clean edge; settle thud. */
    fun drawerSettle(context: Context) {
        val vibrator = vibrator(context) ?: return
        runCatching {
            // Without amplitude control, the 70 and 150 amplitudes would feel the same, so that
            // case takes the fallback instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                vibrator.hasAmplitudeControl()
            ) {
                // tap-pause-thud: a light tap followed by a stronger pulse.
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(0, 14, 8, 24),
                        intArrayOf(0, 70, 0, 150),
                        -1,
                    ),
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK),
                )
            } else {
                vibrator.vibrate(18L)
            }
        }
    }

    /** Drawer limits / drop-target highlighting; a double-click edge hit. */
    fun edge(context: Context) = predefined(context, VibrationEffect.EFFECT_DOUBLE_CLICK, 24L)

    /**
     * Theme send beam: charge → send → confirm. Hand-authored waveform.
     */
    fun theme(context: Context) {
        waveform(context, longArrayOf(0, 20, 10, 20, 10, 40), 60L)
    }

    /** Giant folder settling in: two short taps. */
    fun folder(context: Context) {
        waveform(context, longArrayOf(0, 30, 20, 50), 40L)
    }

    /**
     * Custom black-hole pickup: a rumble as the app is torn out of its cell,
     * then a tiny tick.
     */
    fun blackHole(context: Context) {
        waveform(context, longArrayOf(0, 90, 0, 12), 80L)
    }

    /** A four-beat flicker for pixel type. */
    fun pixelBurst(context: Context) {
        // On-pulses shrink from 18 to 12, 8 and 4 ms, with gaps of 12, 16 and 22 ms, for 92 ms
        // total.
        waveform(context, longArrayOf(0, 18, 12, 12, 16, 8, 22, 4), 40L)
    }

    private fun waveform(context: Context, timings: LongArray, fallbackMs: Long) {
        val vibrator = vibrator(context) ?: return
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Durations alternate off and on, starting with off, and repeat index -1 plays the
                // pattern once. blackHole is 90 ms on, no gap, then 12 ms on.
                vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(fallbackMs)
            }
        }
    }

    private fun predefined(context: Context, effectId: Int, fallbackMs: Long) {
        val vibrator = vibrator(context) ?: return
        // Any exception from vibrate is dropped, so a haptic never breaks the gesture that fired
        // it.
        runCatching {
            // Predefined effects need API 29. Below that, only the fallback duration plays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationEffect.createPredefined(effectId))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(fallbackMs)
            }
        }
    }

    private fun vibrator(context: Context): Vibrator? {
        // A failing service lookup counts as no vibrator instead of throwing into the UI.
        val vibrator = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                    as? VibratorManager
                manager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        }.getOrNull()
        // Null when there is no vibrator hardware, so every public event becomes a silent no-op.
        return vibrator.takeIf { it?.hasVibrator() == true }
    }
}
