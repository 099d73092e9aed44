/*
 * Reports DASHBOARD as discovered based on the saved settings flag, not on a MutableState, and
 * does nothing when it is false.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.LauncherSettings

fun markDashboardDiscovered(settings: LauncherSettings, viewModel: LauncherViewModel) {
    if (settings.dashboardEnabled) {
        viewModel.markFeatureDiscovered(KoreFeature.DASHBOARD)
    }
}
