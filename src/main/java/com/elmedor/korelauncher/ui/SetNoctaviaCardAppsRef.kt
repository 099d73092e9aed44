/*
 * Forwards a list of app strings to setNoctaviaCardApps as a function value.
 */
package com.elmedor.korelauncher.ui

private class SetNoctaviaCardAppsRef(private val receiver: LauncherViewModel) : (List<String>) -> Unit {
    override fun invoke(apps: List<String>) {
        receiver.setNoctaviaCardApps(apps)
    }
}
