/*
 * No-argument function whose call runs toggleMusic on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class ToggleMusicRef(private val receiver: LauncherViewModel) : () -> Unit {
    override fun invoke() = receiver.toggleMusic()
}
