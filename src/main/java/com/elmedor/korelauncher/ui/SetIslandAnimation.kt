/*
 * Adapts setIslandAnimation to a function taking one IslandAnimation, so any caller holding that
 * function type can pass the chosen value straight on.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.IslandAnimation

/** Reference to [LauncherViewModel.setIslandAnimation]. */
private class SetIslandAnimation(private val viewModel: LauncherViewModel) :
    (IslandAnimation) -> Unit {
    override fun invoke(anim: IslandAnimation) {
        viewModel.setIslandAnimation(anim)
    }
}
