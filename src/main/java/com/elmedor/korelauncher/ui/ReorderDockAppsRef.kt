/*
 * Hands the list of strings given as the new order to reorderDockApps.
 */
package com.elmedor.korelauncher.ui

private class ReorderDockAppsRef(private val receiver: LauncherViewModel) : (List<String>) -> Unit {
    override fun invoke(order: List<String>) {
        receiver.reorderDockApps(order)
    }
}
