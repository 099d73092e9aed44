/*
 * Holds the parts a launcher import will apply to this launcher.
 */
package com.elmedor.korelauncher.data

/**
 * Each part is nullable, so a plan can carry only the parts the source backup provided.
 */
data class LauncherImportPlan(
    val layout: HomeLayout?,
    val dockKeys: List<String>?,
    val hiddenKeys: Set<String>?,
)
