/*
 * Adapts verifyMasterSecret to a (String) -> Boolean, returning the view model's result for the
 * given secret.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.verifyMasterSecret]. */
internal class VerifyMasterSecret(private val viewModel: LauncherViewModel) : (String) -> Boolean {
    override fun invoke(secret: String) = viewModel.verifyMasterSecret(secret)
}
