/*
 * Reports HIDDEN_APPS to the view model as discovered, but only while the hidden apps flag reads
 * true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markHiddenAppsDiscovered(viewModel: LauncherViewModel, showHiddenApps: MutableState<Boolean>) {
    if (showHiddenApps.value) {
        viewModel.markFeatureDiscovered(KoreFeature.HIDDEN_APPS)
    }
}
