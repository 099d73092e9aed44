/*
 * Passes a Long id to removeDashboardTask on the view model it holds.
 */
package com.elmedor.korelauncher.ui

internal class RemoveDashboardTaskRef(private val receiver: LauncherViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) {
        receiver.removeDashboardTask(id)
    }
}
