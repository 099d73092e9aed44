package com.elmedor.korelauncher.ui.home

/**
 * Immutable value grouping a connection flag with an optional name and battery.
 */
private data class EarbudsState(
    val connected: Boolean,
    val name: String?,
    val battery: Int?
)
