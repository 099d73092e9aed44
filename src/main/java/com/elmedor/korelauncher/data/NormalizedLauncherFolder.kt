/*
 * Named app folder; page defaults to 0, column and row to null.
 */
package com.elmedor.korelauncher.data

data class NormalizedLauncherFolder(
    val name: String,
    val apps: List<LauncherAppReference>,
    val page: Int = 0,
    val col: Int? = null,
    val row: Int? = null,
)
