/*
 * Returns AppUsage's weekly usage totals unchanged, still in milliseconds rather than minutes.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import com.elmedor.korelauncher.data.AppUsage

internal fun weeklyScreenTime(context: Context): List<Long> =
    AppUsage.weeklyTotalMillis(context)
