/*
 * Forwards a ClockSize value to setClockSize, so callers can hold that call as a function.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.ClockSize

private class SetClockSizeRef(private val receiver: LauncherViewModel) : (ClockSize) -> Unit {
    override fun invoke(s: ClockSize) {
        receiver.setClockSize(s)
    }
}
