/*
 * Reports CUSTOM_ICONS to the view model as discovered, but only while the custom icons flag reads
 * true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markCustomIconsDiscovered(viewModel: LauncherViewModel, showCustomIcons: MutableState<Boolean>) {
    if (showCustomIcons.value) {
        viewModel.markFeatureDiscovered(KoreFeature.CUSTOM_ICONS)
    }
}
