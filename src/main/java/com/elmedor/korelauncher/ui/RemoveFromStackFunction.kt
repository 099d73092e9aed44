/*
 * Forwards a stack id, then a slot id, to the view model's removeFromStack.
 */
package com.elmedor.korelauncher.ui

private class RemoveFromStackFunction(private val viewModel: LauncherViewModel) : (String, String) -> Unit {
    override fun invoke(stackId: String, slotId: String) {
        viewModel.removeFromStack(stackId, slotId)
    }
}
