/*
 * Forwards a component string plus a column and a row, unchanged and in that order, to the view
 * model's addNativeWidgetToHome.
 */
package com.elmedor.korelauncher.ui

private class AddNativeWidgetToHomeFunction(private val viewModel: LauncherViewModel) : (String, Int, Int) -> Unit {
    override fun invoke(component: String, col: Int, row: Int) {
        viewModel.addNativeWidgetToHome(component, col, row)
    }
}
