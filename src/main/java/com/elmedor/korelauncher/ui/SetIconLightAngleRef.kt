package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class SetIconLightAngleRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (Float) -> Unit {
    /**
     * No unit conversion or wrapping here; the angle goes through as given.
     */
    override operator fun invoke(value: Float) {
        viewModel.setIconLightAngle(value)
    }
}
