/*
 * Forwards a source slot id and a target slot id, in that order, to the view model's stackWidgets.
 */
package com.elmedor.korelauncher.ui

private class StackWidgetsFunction(private val viewModel: LauncherViewModel) : (String, String) -> Unit {
    override fun invoke(sourceSlotId: String, targetSlotId: String) {
        viewModel.stackWidgets(sourceSlotId, targetSlotId)
    }
}
