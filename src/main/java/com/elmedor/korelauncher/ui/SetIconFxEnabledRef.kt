package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class SetIconFxEnabledRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (Boolean) -> Unit {
    /**
     * Forwards the flag unchanged, with no debouncing or validation at this layer.
     */
    override operator fun invoke(value: Boolean) {
        viewModel.setIconFxEnabled(value)
    }
}
