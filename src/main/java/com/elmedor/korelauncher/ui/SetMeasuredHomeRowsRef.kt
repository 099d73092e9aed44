/*
 * Forwards a row count to setMeasuredHomeRows on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class SetMeasuredHomeRowsRef(private val receiver: LauncherViewModel) : (Int) -> Unit {
    override fun invoke(rows: Int) = receiver.setMeasuredHomeRows(rows)
}
