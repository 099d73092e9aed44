/*
 * Forwards text and an optional due time, which may be null, to addDashboardTask.
 */
package com.elmedor.korelauncher.ui

internal class AddDashboardTaskRef(private val receiver: LauncherViewModel) : (String, Long?) -> Unit {
    override fun invoke(text: String, dueMs: Long?) {
        receiver.addDashboardTask(text, dueMs)
    }
}
