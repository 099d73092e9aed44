package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class SetIconAmbientRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (Float) -> Unit {
    /**
     * Ambient value is forwarded exactly as given, with no range check here.
     */
    override operator fun invoke(value: Float) {
        viewModel.setIconAmbient(value)
    }
}
