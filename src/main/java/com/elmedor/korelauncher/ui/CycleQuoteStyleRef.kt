/*
 * No-argument function that calls cycleQuoteStyle on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class CycleQuoteStyleRef(private val receiver: LauncherViewModel) : () -> Unit {
    override fun invoke() {
        receiver.cycleQuoteStyle()
    }
}
