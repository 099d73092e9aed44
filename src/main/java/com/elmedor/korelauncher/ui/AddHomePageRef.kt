/*
 * Lets callers hold addHomePage as a no-argument function bound to one view model.
 */
package com.elmedor.korelauncher.ui

private class AddHomePageRef(private val receiver: LauncherViewModel) : () -> Unit {
    override fun invoke() {
        receiver.addHomePage()
    }
}
