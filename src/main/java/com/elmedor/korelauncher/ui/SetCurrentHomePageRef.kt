/*
 * Forwards a page index to setCurrentHomePage on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class SetCurrentHomePageRef(private val receiver: LauncherViewModel) : (Int) -> Unit {
    override fun invoke(page: Int) = receiver.setCurrentHomePage(page)
}
