/*
 * Callable object that passes the given package list unchanged to `createDockFolder`, including an
 * empty list.
 */
package com.elmedor.korelauncher.ui

internal class CreateDockFolderAction(private val viewModel: LauncherViewModel) : (List<String>) -> Unit {
	override fun invoke(packages: List<String>) {
		viewModel.createDockFolder(packages)
	}
}
