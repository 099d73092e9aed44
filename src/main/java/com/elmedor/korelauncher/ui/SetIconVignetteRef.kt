package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class SetIconVignetteRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (Float) -> Unit {
    /**
     * Vignette value is forwarded exactly as given, with no range check here.
     */
    override operator fun invoke(value: Float) {
        viewModel.setIconVignette(value)
    }
}
