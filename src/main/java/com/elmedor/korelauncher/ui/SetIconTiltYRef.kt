package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class SetIconTiltYRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (Float) -> Unit {
    /**
     * No clamping here; the raw tilt value reaches the view model unchanged.
     */
    override operator fun invoke(value: Float) {
        viewModel.setIconTiltY(value)
    }
}
