/*
 * Exposes viewModel.setDrawerOrder as a (List<String>) -> Unit function that forwards the list
 * unchanged.
 */
package com.elmedor.korelauncher.ui

private class SetDrawerOrderRef(
    private val viewModel: LauncherViewModel
) : (List<String>) -> Unit {
    override fun invoke(order: List<String>) {
        viewModel.setDrawerOrder(order)
    }
}
