/*
 * Groups widget callbacks, each defaulting to a no-op, so callers pass only those they handle.
 */
package com.elmedor.korelauncher.ui.home

data class HomeWidgetActions(
    val onConfigureAppWidget: (Int) -> Unit = {},
    val onBlurIntensity: (Float) -> Unit = {},
)
