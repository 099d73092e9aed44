package com.elmedor.korelauncher.ui.home

/**
 * Defaults to a no-op, so callers may omit the search handler.
 */
data class NativeWidgetActions(
    val onOpenSearch: () -> Unit = {}
)
