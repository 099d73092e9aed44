package com.elmedor.korelauncher.ui

/**
 * Forwards the "Immersive mode" toggle to the view model.
 */
class ImmersiveModeSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    /**
     * Takes a Boolean, so an instance can be passed as the toggle callback.
     */
    override fun invoke(enabled: Boolean) {
        viewModel.setImmersiveMode(enabled)
    }
}
