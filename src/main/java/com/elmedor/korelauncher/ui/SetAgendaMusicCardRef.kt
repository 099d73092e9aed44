/*
 * Forwards an on/off flag to setAgendaMusicCard as a one-argument function value.
 */
package com.elmedor.korelauncher.ui

private class SetAgendaMusicCardRef(private val receiver: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        receiver.setAgendaMusicCard(enabled)
    }
}
