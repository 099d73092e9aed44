/*
 * Two-argument function value passing a GestureAction and its accompanying String unchanged to
 * setTwoFingerHold.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.GestureAction

internal class SetTwoFingerHoldRef(private val viewModel: LauncherViewModel?) : Function2<GestureAction, String, Unit> {
    override fun invoke(action: GestureAction, value: String) {
        viewModel!!.setTwoFingerHold(action, value)
    }
}
