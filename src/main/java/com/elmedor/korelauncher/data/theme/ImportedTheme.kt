/*
 * Holds an imported theme's id, name and accent color string.
 */
package com.elmedor.korelauncher.data.theme

data class ImportedTheme(
    val id: String,
    val name: String,
    val accentHex: String,
)
