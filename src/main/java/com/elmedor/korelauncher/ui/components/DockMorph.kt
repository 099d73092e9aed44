package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Provides the shared [DockMorphState]. It is `null` when none has been provided.
 */
val LocalDockMorph = staticCompositionLocalOf<DockMorphState?> { null }
