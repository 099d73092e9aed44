/*
 * Adapts the view model's addKoreWidgetToHome call into a (KoreWidget) -> Unit value that can be
 * passed as a callback.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

private class AddKoreWidgetToHomeFunction(private val viewModel: LauncherViewModel) : (KoreWidget) -> Unit {
    override fun invoke(widget: KoreWidget) { viewModel.addKoreWidgetToHome(widget) }
}
