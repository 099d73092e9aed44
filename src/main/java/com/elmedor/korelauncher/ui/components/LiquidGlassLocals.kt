package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.compositionLocalOf

/** Whether glass surfaces use Liquid Glass refraction (settings: liquidGlassEnabled). */
val LocalLiquidGlass = compositionLocalOf { false }

/** Liquid Glass blur, 0..1 of the full radius (settings: liquidGlassBlur). */
val LocalLiquidGlassBlur = compositionLocalOf { 1f }

/** Liquid Glass rim reflection strength, 0..1 (settings: liquidGlassReflection). */
val LocalLiquidGlassReflection = compositionLocalOf { 0f }

/** Liquid Glass tint strength, 0..1 (settings: liquidGlassTint). */
val LocalLiquidGlassTint = compositionLocalOf { 0f }
