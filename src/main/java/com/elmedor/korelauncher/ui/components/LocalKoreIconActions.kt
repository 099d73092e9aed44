/*
 * Exposes shared icon actions to a Compose subtree through a static composition local.
 */
@file:JvmName("KoreIconActionsKt")

package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Readers with no provider above them get defaults: no-op callbacks, with available and
 * themedIcons false.
 */
val LocalKoreIconActions: ProvidableCompositionLocal<KoreIconActions> =
    staticCompositionLocalOf { KoreIconActions() }
