/*
 * Forwards a requested home layout app count to the view model unchanged.
 */
package com.elmedor.korelauncher.ui

private class SetHomeLayoutAppCountFunction(private val viewModel: LauncherViewModel) : (Int) -> Unit {
    override fun invoke(count: Int) { viewModel.setHomeLayoutAppCount(count) }
}
