/*
 * Internal String callback that forwards each value, unchecked, to
 * LauncherViewModel.setProfileLocation.
 */
package com.elmedor.korelauncher.ui

internal class ProfileLocationSetter(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setProfileLocation(value)
    }
}
