/*
 * Function value forwarding a chosen SearchBarPosition to setSearchBarPosition; a null view model
 * throws NullPointerException on invoke.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.SearchBarPosition

internal class SetSearchBarPositionRef(private val viewModel: LauncherViewModel?) : Function1<SearchBarPosition, Unit> {
    override fun invoke(p0: SearchBarPosition) {
        viewModel!!.setSearchBarPosition(p0)
    }
}
