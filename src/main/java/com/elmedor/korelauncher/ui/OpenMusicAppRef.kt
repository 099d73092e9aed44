/*
 * Forwards a package name, which may be null, to openMusicApp as a function value.
 */
package com.elmedor.korelauncher.ui

private class OpenMusicAppRef(private val receiver: LauncherViewModel) : (String?) -> Unit {
    override fun invoke(pkg: String?) = receiver.openMusicApp(pkg)
}
