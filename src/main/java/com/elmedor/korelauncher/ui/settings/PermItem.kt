/*
 * Groups a title and summary with a no-argument callback named open.
 */
package com.elmedor.korelauncher.ui.settings

private data class PermItem(val title: String, val summary: String, val open: () -> Unit)
