/*
 * Forwards a stack id and the index to make active to the view model's setStackActive.
 */
package com.elmedor.korelauncher.ui

private class SetStackActiveFunction(private val viewModel: LauncherViewModel) : (String, Int) -> Unit {
    override fun invoke(stackId: String, activeIndex: Int) {
        viewModel.setStackActive(stackId, activeIndex)
    }
}
