/*
 * Wraps widget removal as a function value that takes the integer widget id.
 */
package com.elmedor.korelauncher.ui

internal class RemoveWidgetAction(
    private val viewModel: LauncherViewModel,
) : (Int) -> Unit {
    override fun invoke(widgetId: Int) {
        viewModel.removeWidget(widgetId)
    }
}
