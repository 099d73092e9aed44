/*
 * Holds one listed component's name, author and license text.
 */
package com.elmedor.korelauncher.ui.settings

internal data class License(
    val name: String,
    val author: String,
    val license: String
)
