/*
 * Internal String callback that forwards each value, unchecked, to
 * LauncherViewModel.setProfileSubtitle.
 */
package com.elmedor.korelauncher.ui

internal class ProfileSubtitleSetter(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setProfileSubtitle(value)
    }
}
