/*
 * Reports today's total app usage in whole minutes; integer division drops any partial minute.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import com.elmedor.korelauncher.data.AppUsage

internal fun todayMinutes(context: Context): Long =
    AppUsage.todayTotalMillis(context) / 60_000L
