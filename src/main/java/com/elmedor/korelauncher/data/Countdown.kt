package com.elmedor.korelauncher.data

/** A user-defined countdown toward a target moment. */
data class Countdown(val id: String, val label: String, val dateMillis: Long)
