package com.elmedor.korelauncher.ui

/**
 * Private to this file; the three maps are separate, so their keys need not match.
 */
private data class DrawerUsageSignals(
    val counts: Map<String, Int>,
    val lastOpened: Map<String, Long>,
    val hourly: Map<String, Int>
)
