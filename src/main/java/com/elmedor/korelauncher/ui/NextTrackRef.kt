/*
 * No-argument function whose call runs nextTrack on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class NextTrackRef(private val receiver: LauncherViewModel) : () -> Unit {
    override fun invoke() = receiver.nextTrack()
}
