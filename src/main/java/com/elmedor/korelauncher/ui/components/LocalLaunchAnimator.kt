@file:JvmName("LaunchAnimatorKt")

package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Compose propagation hook for [LaunchAnimator]. Null when nothing provides one, so callers must
 * tolerate it being absent.
 */
val LocalLaunchAnimator: ProvidableCompositionLocal<LaunchAnimator?> = staticCompositionLocalOf<LaunchAnimator?> { null }
