package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.compositionLocalOf

/**
 * Defaults to a no-op, so callers may omit the search handler.
 */
data class NativeWidgetActions(
    val onOpenSearch: () -> Unit = {}
)

/** The actions native home widgets run on a tap; the home screen provides the real ones. */
val LocalNativeWidgetActions = compositionLocalOf { NativeWidgetActions() }
