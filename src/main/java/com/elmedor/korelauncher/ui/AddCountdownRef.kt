/*
 * Wraps a LauncherViewModel as a (String, Long) function that forwards both values to
 * addCountdown.
 */
package com.elmedor.korelauncher.ui

internal class AddCountdownRef(private val receiver: LauncherViewModel) : (String, Long) -> Unit {
    override fun invoke(title: String, dueMs: Long) {
        receiver.addCountdown(title, dueMs)
    }
}
