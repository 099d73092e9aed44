/*
 * No-argument callable that calls `organizeAppsIntoFolders` once on each invocation.
 */
package com.elmedor.korelauncher.ui

internal class OrganizeAppsIntoFoldersAction(private val viewModel: LauncherViewModel) : () -> Unit {
	override fun invoke() {
		viewModel.organizeAppsIntoFolders()
	}
}
