/*
 * Internal String callback that forwards each value, unchecked, to
 * LauncherViewModel.setProfileName.
 */
package com.elmedor.korelauncher.ui

internal class ProfileNameSetter(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setProfileName(value)
    }
}
