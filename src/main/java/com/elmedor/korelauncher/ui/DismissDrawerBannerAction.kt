/*
 * Zero-argument callback that dismisses the drawer banner through the view model on each call.
 */
package com.elmedor.korelauncher.ui

internal class DismissDrawerBannerAction(private val viewModel: LauncherViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissDrawerBanner()
    }
}
