/*
 * Internal callback that forwards a nullable Uri, null included, to
 * LauncherViewModel.setProfileAvatar.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri

internal class ProfileAvatarSetter(private val viewModel: LauncherViewModel) : (Uri?) -> Unit {
    override fun invoke(value: Uri?) {
        viewModel.setProfileAvatar(value)
    }
}
