package com.elmedor.korelauncher.data.island

/**
 * A system event the Dynamic Island shows for a moment (or, for [Torch], as a lasting state).
 */
sealed interface IslandSignal {
    /** Power was connected ([charging] true) or disconnected, with the battery [level] in percent. */
    data class Charging(val charging: Boolean, val level: Int) : IslandSignal

    /** The ringer switched to [mode]. */
    data class Ringer(val mode: RingerMode) : IslandSignal

    /** The user unlocked the device. */
    data object Unlocked : IslandSignal

    /** The flashlight was turned on or off. */
    data class Torch(val on: Boolean) : IslandSignal
}

/** The phone's ringer mode, as AudioManager reports it. */
enum class RingerMode { NORMAL, VIBRATE, SILENT }
