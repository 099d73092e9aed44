/*
 * Wraps LauncherViewModel.setStatusBarNotificationStyle as an (StatusBarNotificationStyle) -> Unit
 * function object that passes each chosen style straight through.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.StatusBarNotificationStyle

private class StatusBarNotificationStyleSetter(private val viewModel: LauncherViewModel) : (StatusBarNotificationStyle) -> Unit {
    override fun invoke(value: StatusBarNotificationStyle) {
        viewModel.setStatusBarNotificationStyle(value)
    }
}
