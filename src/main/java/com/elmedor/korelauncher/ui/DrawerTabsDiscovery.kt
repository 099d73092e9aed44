/*
 * Reports DRAWER_TABS as discovered based on the saved settings flag, not on a MutableState, and
 * does nothing when it is false.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.LauncherSettings

fun markDrawerTabsDiscovered(settings: LauncherSettings, viewModel: LauncherViewModel) {
    if (settings.drawerTabsEnabled) {
        viewModel.markFeatureDiscovered(KoreFeature.DRAWER_TABS)
    }
}
