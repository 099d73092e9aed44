/*
 * Forwards the selected ControlCenterGesture to the view model, and can be used wherever a
 * (ControlCenterGesture) -> Unit is expected.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.ControlCenterGesture

internal class SetControlCenterGesture(private val viewModel: LauncherViewModel) : (ControlCenterGesture) -> Unit {
    override fun invoke(gesture: ControlCenterGesture) {
        viewModel.setControlCenterGesture(gesture)
    }
}
