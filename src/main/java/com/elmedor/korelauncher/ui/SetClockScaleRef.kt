/*
 * Forwards a Float value unchanged to setClockScale on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class SetClockScaleRef(private val receiver: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(v: Float) {
        receiver.setClockScale(v)
    }
}
