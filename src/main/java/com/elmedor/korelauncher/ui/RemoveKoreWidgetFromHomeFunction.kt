/*
 * Forwards a widget id to the view model's removeKoreWidgetFromHome.
 */
package com.elmedor.korelauncher.ui

private class RemoveKoreWidgetFromHomeFunction(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(widgetId: String) { viewModel.removeKoreWidgetFromHome(widgetId) }
}
