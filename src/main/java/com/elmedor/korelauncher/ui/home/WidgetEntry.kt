/*
 * Pairs a widget provider's info with a display label and two span values.
 */
package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetProviderInfo

data class WidgetEntry(
    val info: AppWidgetProviderInfo,
    val label: String,
    val spanX: Int,
    val spanY: Int,
)
