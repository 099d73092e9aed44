/*
 * Passes a card name and an on/off flag to setDashCard unchanged.
 */
package com.elmedor.korelauncher.ui

private class SetDashCardRef(private val receiver: LauncherViewModel) : (String, Boolean) -> Unit {
    override fun invoke(card: String, on: Boolean) {
        receiver.setDashCard(card, on)
    }
}
