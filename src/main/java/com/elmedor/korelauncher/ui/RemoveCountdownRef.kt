/*
 * Function value that removes a countdown by passing its id to removeCountdown.
 */
package com.elmedor.korelauncher.ui

internal class RemoveCountdownRef(private val receiver: LauncherViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        receiver.removeCountdown(id)
    }
}
