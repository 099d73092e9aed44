/*
 * Wraps the home-list end-alignment setting as a function value that takes a Boolean flag.
 */
package com.elmedor.korelauncher.ui

internal class SetHomeListAlignEndAction(
    private val viewModel: LauncherViewModel,
) : (Boolean) -> Unit {
    override fun invoke(alignEnd: Boolean) {
        viewModel.setHomeListAlignEnd(alignEnd)
    }
}
