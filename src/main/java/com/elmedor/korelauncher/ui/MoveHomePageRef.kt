/*
 * Forwards source and target page indexes to moveHomePage as a function value.
 */
package com.elmedor.korelauncher.ui

private class MoveHomePageRef(private val receiver: LauncherViewModel) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) {
        receiver.moveHomePage(from, to)
    }
}
