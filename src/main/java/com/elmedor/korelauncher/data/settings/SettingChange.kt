/*
 * Holds a setting's key with its old and new values.
 */
package com.elmedor.korelauncher.data.settings

data class SettingChange(
    val key: String,
    val previousValue: Any?,
    val newValue: Any?
) {
    /**
     * Example: "grid_size" becomes "Grid size".
     */
    val label: String get() = key.replace('_', ' ').replaceFirstChar { it.uppercaseChar() }
}
