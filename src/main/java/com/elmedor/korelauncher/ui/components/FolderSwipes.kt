package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * CompositionLocal carrying folder-swipe bindings; defaults to unbound
 * bindings with a no-op callback.
 */
val LocalFolderSwipes: ProvidableCompositionLocal<FolderSwipeBindings> =
    compositionLocalOf { FolderSwipeBindings() }
