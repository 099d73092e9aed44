/*
 * Exposes viewModel.consumeSearchFocus as a no-argument () -> Unit function value.
 */
package com.elmedor.korelauncher.ui

private class ConsumeSearchFocusRef(
    private val viewModel: LauncherViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.consumeSearchFocus()
    }
}
