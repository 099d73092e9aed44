/*
 * One app's position; page defaults to 0, column and row to null.
 */
package com.elmedor.korelauncher.data

data class NormalizedLauncherPlacement(
    val app: LauncherAppReference,
    val page: Int = 0,
    val col: Int? = null,
    val row: Int? = null,
)
