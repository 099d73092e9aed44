/*
 * Adapts LauncherViewModel.setFolderAnimation into a single-argument function object that forwards
 * each FolderAnimation unchanged.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.FolderAnimation

private class FolderAnimationSetter(private val viewModel: LauncherViewModel) : (FolderAnimation) -> Unit {
    override fun invoke(value: FolderAnimation) {
        viewModel.setFolderAnimation(value)
    }
}
