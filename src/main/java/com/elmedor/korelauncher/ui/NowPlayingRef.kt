/*
 * Function value that returns whatever nowPlaying reports, including null, from the view model it
 * holds.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.notif.NowPlaying

internal class NowPlayingRef(private val receiver: LauncherViewModel) : () -> NowPlaying? {
    override fun invoke(): NowPlaying? = receiver.nowPlaying()
}
