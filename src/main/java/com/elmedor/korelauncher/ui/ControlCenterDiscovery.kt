/*
 * Reports CONTROL_CENTER to the view model as discovered, but only while the control center flag
 * reads true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markControlCenterDiscovered(viewModel: LauncherViewModel, showControlCenter: MutableState<Boolean>) {
    if (showControlCenter.value) {
        viewModel.markFeatureDiscovered(KoreFeature.CONTROL_CENTER)
    }
}
