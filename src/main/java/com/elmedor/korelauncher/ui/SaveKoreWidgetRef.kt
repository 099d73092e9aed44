/*
 * Lets callers hand the view model's widget-saving action around as a (KoreWidget) -> Unit value.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

/** Bound reference to a LauncherViewModel function. */
class SaveKoreWidgetRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (KoreWidget) -> Unit {
    override operator fun invoke(widget: KoreWidget) {
        // Not a suspend call, so it runs on the caller's thread.
        viewModel.saveKoreWidget(widget)
    }
}
