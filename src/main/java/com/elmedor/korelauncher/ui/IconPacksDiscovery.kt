/*
 * Reports ICON_PACKS to the view model as discovered, but only while the icons flag reads true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markIconPacksDiscovered(viewModel: LauncherViewModel, showIcons: MutableState<Boolean>) {
    if (showIcons.value) {
        viewModel.markFeatureDiscovered(KoreFeature.ICON_PACKS)
    }
}
