/*
 * Forwards a slot id to the view model's removeNativeWidgetFromHome.
 */
package com.elmedor.korelauncher.ui

private class RemoveNativeWidgetFromHomeFunction(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(slotId: String) { viewModel.removeNativeWidgetFromHome(slotId) }
}
