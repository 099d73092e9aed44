/*
 * Boolean callback that forwards each value unchanged to LauncherViewModel.setPageDotsHidden.
 */
package com.elmedor.korelauncher.ui

private class PageDotsHiddenSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setPageDotsHidden(value)
    }
}
