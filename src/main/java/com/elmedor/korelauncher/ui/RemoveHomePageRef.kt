/*
 * Passes a page id string to removeHomePage on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class RemoveHomePageRef(private val receiver: LauncherViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        receiver.removeHomePage(id)
    }
}
