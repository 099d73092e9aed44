/*
 * Reports APP_LOCK to the view model as discovered, but only while the lock management flag reads
 * true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markAppLockDiscovered(viewModel: LauncherViewModel, showLockManage: MutableState<Boolean>) {
    if (showLockManage.value) {
        viewModel.markFeatureDiscovered(KoreFeature.APP_LOCK)
    }
}
