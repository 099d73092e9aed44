package com.elmedor.korelauncher.ui

/**
 * Drawer usage signals read by the drawer sorts; the three maps are separate, so their keys need
 * not match. [hourly] is keyed "<bucket>|<app key>".
 */
data class DrawerUsageSignals(
    val counts: Map<String, Int>,
    val lastOpened: Map<String, Long>,
    val hourly: Map<String, Int>
)
