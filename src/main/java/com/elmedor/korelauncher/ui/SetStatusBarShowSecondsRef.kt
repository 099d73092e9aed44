/*
 * Function value forwarding a Boolean toggle to setStatusBarShowSeconds on the view model.
 */
package com.elmedor.korelauncher.ui

internal class SetStatusBarShowSecondsRef(private val viewModel: LauncherViewModel?) : Function1<Boolean, Unit> {
    override fun invoke(p0: Boolean) {
        viewModel!!.setStatusBarShowSeconds(p0)
    }
}
